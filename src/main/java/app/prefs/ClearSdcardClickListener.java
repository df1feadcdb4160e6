/*
 * Starts a ClearSdcardTask on the thread pool when any button of the dialog is pressed. The start
 * is first posted to the main looper, so the task is always created and executed from the main
 * thread, whatever thread delivers the click.
 */
package app.prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.ui.task.ClearSdcardTask;

public class ClearSdcardClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public ClearSdcardClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new ClearSdcardTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }
}
