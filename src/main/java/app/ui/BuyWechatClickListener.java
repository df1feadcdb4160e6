/*
 * Click handler that opens WechatActivity from the purchase screen's host activity, starting it
 * through the purchase screen with no extras in the intent.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cn.norlelin.hondamaster.activity.BuyActivity;
import cn.norlelin.hondamaster.activity.WechatActivity;

public class BuyWechatClickListener implements View.OnClickListener {
    public final BuyActivity activity;

    public BuyWechatClickListener(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.hostActivity, WechatActivity.class));
    }
}
