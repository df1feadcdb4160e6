package app.ui;

import android.content.DialogInterface;

import cn.norlelin.hondamaster.activity.MeterActivity;

/**
 * Dialog button handler that saves a fixed meter start-up delay given at construction.
 */
public class MeterInitDelayClickListener implements DialogInterface.OnClickListener {

    public final MeterActivity.MeterPreferenceFragment fragment;
    public final int level;

    public MeterInitDelayClickListener(MeterActivity.MeterPreferenceFragment fragment, int level) {
        this.fragment = fragment;
        this.level = level;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saves the constructor level and ignores which button was pressed.
        fragment.settings.putInt("custom_meter_init_delay", level);
    }
}
