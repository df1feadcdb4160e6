/*
 * Shows a seek bar's progress in a text view and writes it to the fragment's settings under
 * "auto_start_app_delay" on each change, so the stored delay follows the bar while it moves. The
 * two touch callbacks do nothing.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import cn.norlelin.hondamaster.activity.AutoStartManageActivity;

public class AutoStartDelaySeekListener implements SeekBar.OnSeekBarChangeListener {

    public final AutoStartManageActivity.AutoStartManageFragment fragment;
    public final TextView valueView;

    public AutoStartDelaySeekListener(AutoStartManageActivity.AutoStartManageFragment fragment, TextView valueView) {
        this.fragment = fragment;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With a null text view nothing is shown or stored. fromUser is not checked, so progress
        // set by code is stored too; progress 15 shows "15" and stores 15.
        if (valueView != null) {
            this.valueView.setText("" + progress);
            fragment.settings.putInt("auto_start_app_delay", progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
