package app.adapter;

import android.content.DialogInterface;

import java.io.File;

/**
 * Same as the icon confirm: delete the file, then remove the captured row.
 */
public class TitleDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final LocalVideoTitleListener titleListener;

    public TitleDeleteConfirmListener(LocalVideoTitleListener titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File file = new File(titleListener.item.getVideoPath());
        // Nothing changes when the file is missing or can't be deleted, including the list entry.
        // 删除文件;
        if (file.exists() && file.delete()) {
            // 删除列表;
            titleListener.adapter.localVideos.remove(titleListener.position);
            // 界面改变;
            titleListener.adapter.notifyDataSetChanged();
        }
    }
}
