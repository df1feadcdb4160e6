/*
 * Click handler that starts the purchase agreement step with pay type "wx"; any exception from
 * that call is only printed as a stack trace.
 */
package app.ui;

import android.view.View;

import cn.norlelin.hondamaster.activity.BuyActivity;

public class WechatPayClickListener implements View.OnClickListener {

    public final BuyActivity activity;

    public WechatPayClickListener(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            BuyActivity.requestAgree(activity, "wx");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
