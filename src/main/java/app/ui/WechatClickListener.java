/*
 * Starts one fixed activity from the main activity, using mainActivity.hostActivity as the
 * intent's context.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cn.norlelin.hondamaster.activity.MainActivity;
import cn.norlelin.hondamaster.activity.WechatActivity;

public class WechatClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;

    public WechatClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // hostActivity must be set before any click, because the intent takes its package from it.
        mainActivity.startActivity(new Intent(mainActivity.hostActivity,
                WechatActivity.class));
    }
}
