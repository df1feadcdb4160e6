package app.prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.norlelin.hondamaster.MyApplication;

/**
 * Confirm button of the server notice: opens the notice's app_url in a browser.
 */
public class OpenUrlListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public OpenUrlListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike OpenUrlDialogListener, the activity stays open. MyApplication.baseInfo must
        // already be set.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.baseInfo.getApp_url())));
    }
}
