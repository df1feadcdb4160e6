/*
 * Cancel button for a DownloadCallback's dialog: it sets the cancelled flag, so c skips the error
 * toast, before calling a.a().
 */
package app.adapter;

import android.content.DialogInterface;

public class DownloadCancelListener implements DialogInterface.OnClickListener {

    public final DownloadCallback callback;

    public DownloadCancelListener(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        callback.cancelled = true;
        d.d.a.a_2.b_2.a.a();
    }
}
