package app.prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.norlelin.hondamaster.MyApplication;

/**
 * Only button of the notice that cannot be dismissed: opens the notice's app_url in a browser and
 * finishes the activity, since the app is not to be used past this notice.
 */
public class OpenUrlDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public OpenUrlDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // MyApplication.baseInfo must already be set by BaseInfoResponseHandler, or this throws
        // NullPointerException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.baseInfo.getApp_url())));
        // Finishes even though the browser opens on top, so returning does not show this screen
        // again.
        activity.finish();
    }
}
