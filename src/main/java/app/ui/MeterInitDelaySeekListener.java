/*
 * Copies a seek bar's progress into a text view and stores it under "custom_meter_init_delay" on
 * every change, including changes made by code. Both touch callbacks are empty.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import cn.norlelin.hondamaster.activity.MeterActivity;

public class MeterInitDelaySeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MeterActivity.MeterPreferenceFragment fragment;
    public final TextView valueView;

    public MeterInitDelaySeekListener(MeterActivity.MeterPreferenceFragment fragment, TextView valueView) {
        this.fragment = fragment;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a text view nothing is shown or stored. Progress 8 shows "8" and stores 8.
        if (valueView != null) {
            this.valueView.setText("" + progress);
            fragment.settings.putInt("custom_meter_init_delay", progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
