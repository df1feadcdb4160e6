/*
 * Drives a ProgressDialog through one file download started by DownloadClickListener. The e
 * override builds and shows the dialog, b moves its bar, and c and f close it with a toast, with f
 * also relabelling the row's button. The cancelled flag, set by DownloadCancelListener, makes c
 * close the dialog without the error toast.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.hondamaster.pro.R;

import java.io.File;

public class DownloadCallback extends d.d.a.c.b_2 {
    public final DownloadClickListener listener;

    public DownloadCallback(DownloadClickListener listener, String dir, String fileName, ProgressDialog progressDialog) {
        super(dir, fileName);
        this.listener = listener;
        this.progressDialog = progressDialog;
    }

    public final ProgressDialog progressDialog;
    public boolean cancelled = false;

    @Override
    public void b(d.d.a.i.c_2 progress) {
        // Both values are divided by 1024 to fit the KB number format set in e, e.g. g = 5,242,880
        // gives a max of 5120 and h = 1,048,576 gives a progress of 1024.
        progressDialog.setMax((int)progress.g/1024);
        progressDialog.setProgress((int)(progress.h/1024));
    }

    @Override
    public void c(d.d.a.i.d_2<File> response) {
        super.c(response);
        progressDialog.cancel();
        if(!cancelled) {
            Toast.makeText(listener.adapter.activity, R.string.download_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void f(d.d.a.i.d_2<File> response) {
        progressDialog.cancel();
        listener.button.setText(R.string.has_downloaded);
        Toast.makeText(listener.adapter.activity, R.string.download_finish,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void e(d.d.a.j.c.e_2<File, ? extends d.d.a.j.c.e_2> request) {
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.incrementProgressBy(0);
        progressDialog.setProgressNumberFormat("%1d KB /%2d KB");
        progressDialog.setIndeterminate(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, listener.adapter.activity.getString(R.string.cancel),
                new DownloadCancelListener(this));
        // Not cancelable, so the dialog closes only through its cancel button or through c and f.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void d() {

    }

}
