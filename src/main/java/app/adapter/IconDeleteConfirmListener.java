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
        // If the file is already gone, or can't be deleted, the list is left unchanged.
        // 删除文件;
        if (file.exists() && file.delete()) {
            // 删除列表;
            iconListener.adapter.localVideos.remove(iconListener.position);
            // 界面改变;
            iconListener.adapter.notifyDataSetChanged();
        }
    }
}
