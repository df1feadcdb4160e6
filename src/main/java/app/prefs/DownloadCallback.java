/*
 * Shows a progress dialog while a file download runs and installs the result. The e override adds
 * a cancel button that sets canceled before calling into the download library, then shows the
 * dialog. f cancels the dialog and passes the file path either to an InstallApkTask on the thread
 * pool or straight to AppUtils.installApk, depending on openAfterDownload. c cancels it and shows
 * an error toast unless the cancel button was used, and b updates the bar.
 */
package app.prefs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hondamaster.pro.R;

import java.io.File;

import app.ui.task.InstallApkTask;
import app.util.AppUtils;

public class DownloadCallback extends d.d.a.c.b_2 {
    public final ProgressDialog progressDialog;
    public final Activity activity;
    public final boolean openAfterDownload;
    /**
     * Set by the cancel button so c can tell a user cancel from a failure and skip the error
     * toast.
     */
    public boolean canceled = false;

    public DownloadCallback(ProgressDialog progressDialog, Activity activity, boolean openAfterDownload) {
        super(null, null);
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.openAfterDownload = openAfterDownload;
    }

    @Override
    public void e(d.d.a.j.c.e_2<File, ? extends d.d.a.j.c.e_2> request) {
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                canceled = true;
                d.d.a.a_2.b_2.a.a();
            }
        });
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.show();
    }

    @Override
    public void f(d.d.a.i.d_2<File> response) {
        progressDialog.cancel();
        if(openAfterDownload){
            new InstallApkTask(activity, response.a.getAbsolutePath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            AppUtils.installApk(activity, response.a.getAbsolutePath());
        }
    }

    @Override
    public void b(d.d.a.i.c_2 progress) {
        // Both values are divided by 1024 so max and progress share one unit; for example 5242880
        // and 1048576 become 5120 and 1024, a fifth of the bar.
        progressDialog.setMax((int) progress.g / 1024);
        progressDialog.setProgress((int) (progress.h / 1024));
    }

    @Override
    public void c(d.d.a.i.d_2<File> response) {
        super.c(response);
        progressDialog.cancel();
        if(!canceled){
            Toast.makeText(activity, R.string.download_error, Toast.LENGTH_SHORT).show();
        }
    }
}
