/*
 * Clicking the bound view starts StartupVideoActivity. The intent is built against the main
 * activity's hostActivity, and the main activity then calls startActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cn.norlelin.hondamaster.activity.MainActivity;
import cn.norlelin.hondamaster.activity.StartupVideoActivity;

public class OpenStartupVideoClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenStartupVideoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity.hostActivity, StartupVideoActivity.class));
    }
}
