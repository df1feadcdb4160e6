/*
 * Starts a download when an online video's button is tapped, after checking the play_startup_video
 * feature. The file goes to StoragePaths.startupVideoDir under the item's video name. A fresh
 * ProgressDialog and this listener are handed to DownloadCallback, which uses the adapter's
 * activity and the button.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import app.prefs.AppHelper;

import app.storage.paths.StoragePaths;

import app.util.AppUtils;

import cn.norlelin.hondamaster.bean.VideoOnlineItem;

import java.io.File;

public class DownloadClickListener implements View.OnClickListener {
    public final OnlineVideoAdapter adapter;
    public final VideoOnlineItem item;
    public final Button button;

    public DownloadClickListener(OnlineVideoAdapter adapter, VideoOnlineItem item, Button button) {
        this.adapter = adapter;
        this.item = item;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // 权限检查;
        if(!AppUtils.isFeatureAllowed("play_startup_video")) {
            AppUtils.showPrivilegeDialog(adapter.activity);
            return;
        }
        // Not shown here; the callback's e override configures and shows it.
        ProgressDialog progressDialog = new ProgressDialog(adapter.activity);
        String dir = StoragePaths.startupVideoDir;

        // 开始下载;
        String url = AppHelper.buildKeyUrl("cdn.startup-media.example/video/download/"
                + item.getVideo_url());
        new d.d.a.j.a_2<File>(url).a(new DownloadCallback(this,dir,item.getVideo_name(),progressDialog));
    }
}
