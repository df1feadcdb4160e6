/*
 * Handles a tap on a local video's title by asking for delete confirmation. Confirm hands this
 * listener to TitleDeleteConfirmListener, which reads adapter, item and position to remove the
 * file and its list entry; cancel just closes.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;

import cn.norlelin.hondamaster.bean.VideoLocalItem;

import com.hondamaster.pro.R;

public class LocalVideoTitleListener implements View.OnClickListener {
    public final LocalVideoAdapter adapter;
    public final VideoLocalItem item;
    /**
     * Index into adapter.localVideos, captured when the row was built.
     */
    public final int position;
    public LocalVideoTitleListener(LocalVideoAdapter adapter, VideoLocalItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.delete_file_confirm_hint);
        builder.setPositiveButton(R.string.confirm, new TitleDeleteConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

}
