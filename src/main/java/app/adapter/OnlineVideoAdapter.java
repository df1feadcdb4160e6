/*
 * Lists videos available online, each row showing name, duration, size and an icon loaded by
 * Glide. A row whose video name matches the name of a file in downloadedFiles shows the downloaded
 * label and gets no click handler. Other rows get a DownloadClickListener, which uses this
 * adapter's activity to start and report a download.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.AppHelper;

import cn.norlelin.hondamaster.bean.VideoOnlineItem;

import com.hondamaster.pro.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.LinkedList;

public class OnlineVideoAdapter extends BaseAdapter {
    public LinkedList<VideoOnlineItem> onlineVideos;
    public Activity activity;
    /**
     * May be null, in which case every row is treated as not downloaded.
     */
    public LinkedList<File> downloadedFiles;

    public OnlineVideoAdapter(LinkedList<VideoOnlineItem> videos, Activity inActivity, LinkedList<File> downloadedFiles){
        onlineVideos = videos;
        activity = inActivity;
        this.downloadedFiles = downloadedFiles;
    }
    @Override
    public int getCount() {
        return onlineVideos.size();
    }

    @Override
    public Object getItem(int i) {
        return onlineVideos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final VideoOnlineItem item = onlineVideos.get(i);
        View itemView = LayoutInflater.from(activity).inflate(R.layout.video_online_item,viewGroup,false);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView properties = (TextView) itemView.findViewById(R.id.properties);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        Button downloadBtn = (Button) itemView.findViewById(R.id.download);

        title.setText(item.getVideo_name());
        // The icon URL is passed through AppHelper.buildTimedUrl before Glide loads it into the
        // row's ImageView.
        Glide.with(activity).load(AppHelper.buildTimedUrl("cdn.startup-media.example/video/icon/"+item.getIcon_url())).into(icon);
        properties.setText(String.format(activity.getString(R.string.video_properties),String.valueOf(item.getVideo_duration().floatValue())
                ,(float)item.getVideo_size()/(1024*1024)));
        // 检查是否已经下载过此文件;
        boolean downloaded = false;
        if(downloadedFiles!=null) {
            for (File file : downloadedFiles) {
                // Only the file name is compared, e.g. a file at any path ending in a.mp4 matches
                // an item named a.mp4; the loop continues after a match.
                if(item.getVideo_name().equals(file.getName())) {
                    downloadBtn.setText(R.string.has_downloaded);
                    downloaded = true;
                }
            }
        }
        // A downloaded row's button gets no listener, so taps on it do nothing.
        if(!downloaded)
            downloadBtn.setOnClickListener(new DownloadClickListener(this,item,downloadBtn));
        return itemView;
    }

}
