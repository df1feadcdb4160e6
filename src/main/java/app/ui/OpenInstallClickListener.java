/*
 * Opens AppInstallActivity on a click. The intent is built from the main activity's hostActivity,
 * while the main activity itself starts it.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cn.norlelin.hondamaster.activity.AppInstallActivity;
import cn.norlelin.hondamaster.activity.MainActivity;

public class OpenInstallClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public OpenInstallClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity.hostActivity, AppInstallActivity.class));
    }
}
