/*
 * Writes a fixed delay into the fragment's settings under "auto_start_app_delay" on any dialog
 * button click, overwriting whatever AutoStartDelaySeekListener stored under the same key while
 * the bar was moved.
 */
package app.ui;

import android.content.DialogInterface;

import cn.norlelin.hondamaster.activity.AutoStartManageActivity;

public class AutoStartDelayClickListener implements DialogInterface.OnClickListener {

    public final AutoStartManageActivity.AutoStartManageFragment fragment;
    /**
     * Captured at construction and never changed, so every click writes this same value.
     */
    public final int originalDelay;

    public AutoStartDelayClickListener(AutoStartManageActivity.AutoStartManageFragment fragment, int originalDelay) {
        this.fragment = fragment;
        this.originalDelay = originalDelay;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saves the original delay whichever button was clicked.
        fragment.settings.putInt("auto_start_app_delay", originalDelay);
    }
}
