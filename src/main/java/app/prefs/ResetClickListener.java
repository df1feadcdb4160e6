/*
 * Kills the current process through AppHelper whichever dialog button is pressed.
 */
package app.prefs;

import android.content.DialogInterface;

public class ResetClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppHelper.killCurrentProcess();
    }
}
