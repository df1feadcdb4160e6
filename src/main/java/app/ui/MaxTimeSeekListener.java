/*
 * Mirrors a seek bar's position into a text view and saves it at once as
 * play_startup_video_max_time in the fragment's preference store. Every move is therefore stored
 * before any dialog button is pressed.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public class MaxTimeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final TextView tv_max_time;

    public final StartupVideoSettingsFragment mFrag;

    public MaxTimeSeekListener(StartupVideoSettingsFragment frag, TextView tv) {
        mFrag = frag;
        tv_max_time = tv;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no text view the value is neither shown nor saved.
        if (null != tv_max_time) {
            tv_max_time.setText(progress + "");
            mFrag.preferences.putInt("play_startup_video_max_time", progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
