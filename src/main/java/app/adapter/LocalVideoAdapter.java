/*
 * Lists local startup videos, each row showing name, duration and size, with preview, use and
 * delete actions. Preview and use first check the play_startup_video feature and show the
 * privilege dialog when it is denied. Use copies the file to StoragePaths.startupVideoPath and
 * saves its name in PrefStore. Tapping the icon or title opens a delete confirmation, handled by
 * LocalVideoIconListener or LocalVideoTitleListener, which remove entries from localVideos by
 * position and call notifyDataSetChanged.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefStore;

import app.storage.paths.StoragePaths;

import app.util.AppUtils;

import cn.norlelin.hondamaster.bean.VideoLocalItem;

import com.hondamaster.pro.R;

import java.io.File;
import java.util.LinkedList;

public class LocalVideoAdapter extends BaseAdapter {
    /**
     * The delete confirm listeners also change this list, so getCount reflects deletions after
     * notifyDataSetChanged.
     */
    public LinkedList<VideoLocalItem> localVideos;
    public Activity activity;

    public LocalVideoAdapter(LinkedList<VideoLocalItem> videos, Activity inActivity) {
        localVideos = videos;
        activity = inActivity;
    }

    @Override
    public int getCount() {
        return localVideos.size();
    }

    @Override
    public Object getItem(int i) {
        return localVideos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts when an earlier entry is deleted.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final VideoLocalItem item = localVideos.get(i);
        // A new row is inflated on every call; the recycled view parameter is not used.
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.video_local_item, viewGroup,false);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView properties = (TextView) itemView.findViewById(R.id.properties);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        final Button button = (Button)itemView.findViewById(R.id.using);
        Button previewBtn = (Button)itemView.findViewById(R.id.preview);

        icon.setImageResource(R.drawable.video_file);
        title.setText(item.getVideoName());
        // Size is shown in MB, e.g. 73,400,320 bytes / 1,048,576 gives 70.0; duration is passed as
        // the string of its float value.
        properties.setText(String.format(activity.getString(R.string.video_properties),String.valueOf(item.getVideoDuration().floatValue())
                ,(float)item.getVideoSize()/(1024*1024)));

        //测试播放;
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 权限检查;
                if(!AppUtils.isFeatureAllowed("play_startup_video")) {
                    AppUtils.showPrivilegeDialog(activity);
                    return;
                }
                // Playback is requested by broadcast, with the file path in the "file" extra; this
                // adapter plays nothing itself.
                Intent intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_PLAY_STARTUP_VIDEO");
                intent.putExtra("file",item.getVideoPath());
                v.getContext().sendBroadcast(intent);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 权限检查;
                if(!AppUtils.isFeatureAllowed("play_startup_video")) {
                    AppUtils.showPrivilegeDialog(activity);
                    return;
                }
                File file = new File(item.getVideoPath());
                // A missing file makes the tap do nothing.
                if (file.exists()) {
                    // 文件过大,显示对话框;
                    if(file.length()>50*1024*1024) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(R.string.local_video_file_size_too_large_hint);
                        builder.setPositiveButton(R.string.confirm, null);
                        builder.show();
                        return;
                    }
                    // 拷贝;
                    AppUtils.copyFile(item.getVideoPath(), StoragePaths.startupVideoPath);
                    // 设置配置;
                    PrefStore.getInstance(activity).saveString("startup_video_file",item.getVideoName());
                    // 改变按钮文字;
                    button.setText(R.string.is_using);
                    // 提示;
                    Toast.makeText(activity,R.string.startup_video_using_ok,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both listeners capture the index i, which their confirm handlers remove from
        // localVideos; rows are rebuilt after each removal, so they get fresh indexes.
        icon.setOnClickListener(new LocalVideoIconListener(this,item,i));
        title.setOnClickListener(new LocalVideoTitleListener(this,item,i));
        return itemView;
    }

}
