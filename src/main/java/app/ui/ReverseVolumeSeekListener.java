/*
 * Displays a seek bar's progress as text and stores it under "reverse_gear_decrease_volume_level"
 * on each change, so the setting tracks the bar as it moves. The touch callbacks are empty.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import cn.norlelin.hondamaster.activity.AdvancedSettingsActivity;

public class ReverseVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final AdvancedSettingsActivity.AdvancedSettingsFragment fragment;
    public final TextView valueView;

    public ReverseVolumeSeekListener(AdvancedSettingsActivity.AdvancedSettingsFragment fragment, TextView valueView) {
        this.fragment = fragment;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With a null text view nothing is stored. fromUser is not checked, so progress set by
        // code is saved too; progress 3 stores 3.
        if (valueView != null) {
            this.valueView.setText("" + progress);
            fragment.settings.putInt("reverse_gear_decrease_volume_level", progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
