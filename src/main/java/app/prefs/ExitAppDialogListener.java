package app.prefs;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button that closes the dialog and then leaves the app by finishing the activity.
 */
public class ExitAppDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ExitAppDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed before finish, so the dialog does not outlive its activity's window.
        dialog.dismiss();
        activity.finish();
    }
}
