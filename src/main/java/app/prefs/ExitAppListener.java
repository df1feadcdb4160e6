package app.prefs;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button that leaves the app by finishing the activity.
 */
public class ExitAppListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ExitAppListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Leaves dismissing to the dialog; an AlertDialog button closes it on click.
        activity.finish();
    }
}
