/*
 * Starts MeterActivity when the bound view is clicked. The intent is built from the main
 * activity's hostActivity and started through the main activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cn.norlelin.hondamaster.activity.MainActivity;
import cn.norlelin.hondamaster.activity.MeterActivity;

public class OpenMeterClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenMeterClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity.hostActivity, MeterActivity.class));
    }
}
