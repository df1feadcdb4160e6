package app.adapter;

import android.content.DialogInterface;

import java.io.File;

/**
 * Deletes the file, then drops the row captured when the view was built.
 */
public class IconDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final LocalVideoIconListener iconListener;

    public IconDeleteConfirmListener(LocalVideoIconListener iconListener) {
        this.iconListener = iconListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File file = new File(iconListener.item.getVideoPath());
        // If the file is already gone, the list is left unchanged, so a stale row stays visible.
        if (file.exists()) {
            // 删除文件;
            file.delete();
            // 删除列表;
            iconListener.adapter.localVideos.remove(iconListener.position);
            // 界面改变;
            iconListener.adapter.notifyDataSetChanged();
        }
    }
}
