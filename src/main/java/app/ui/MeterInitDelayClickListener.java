/*
 * Writes the delay given at construction to "custom_meter_init_delay" on any dialog click,
 * replacing what MeterInitDelaySeekListener wrote there while the bar moved.
 */
package app.ui;

import android.content.DialogInterface;

import cn.norlelin.hondamaster.activity.MeterActivity;

public class MeterInitDelayClickListener implements DialogInterface.OnClickListener {

    public final MeterActivity.MeterPreferenceFragment fragment;
    /**
     * Never changes after construction; each click commits this same value.
     */
    public final int originalDelay;

    public MeterInitDelayClickListener(MeterActivity.MeterPreferenceFragment fragment, int originalDelay) {
        this.fragment = fragment;
        this.originalDelay = originalDelay;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saves the original delay and ignores which button was pressed.
        fragment.settings.putInt("custom_meter_init_delay", originalDelay);
    }
}
