/*
 * Seek bar listener on the navigation settings page that shows each new progress value in the
 * label and saves it under "navi_decrease_volume_level" as it changes, whether the change came
 * from the user or from code.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import cn.norlelin.hondamaster.activity.NavigationActivity;

public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;
    public final NavigationActivity.NavigationFragment owner;

    public VolumeSeekBarListener(NavigationActivity.NavigationFragment fragment, TextView label) {
        this.owner = fragment;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With a null label nothing is saved either, not just the text update.
        if (label != null) {
            label.setText(progress + "");
            owner.settings.putInt("navi_decrease_volume_level", progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
