/*
 * Writes a remembered max-time value back into play_startup_video_max_time when its dialog button
 * is clicked. This replaces whatever the seek bar saved while it was being moved.
 */
package app.ui;

import android.content.DialogInterface;

public class RestoreMaxTimeListener implements DialogInterface.OnClickListener {
    public final StartupVideoSettingsFragment mFrag;
    public final int mOriginMaxTime;

    public RestoreMaxTimeListener(StartupVideoSettingsFragment frag, int maxTime) {
        mFrag = frag;
        mOriginMaxTime = maxTime;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        mFrag.preferences.putInt("play_startup_video_max_time", mOriginMaxTime);
    }
}
