/*
 * Click handler that starts the purchase agreement step with pay type "ali"; any exception from
 * that call is only printed as a stack trace.
 */
package app.ui;

import android.view.View;

import cn.norlelin.hondamaster.activity.BuyActivity;

public class AliPayClickListener implements View.OnClickListener {
    public final BuyActivity activity;

    public AliPayClickListener(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            BuyActivity.requestAgree(activity, "ali");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
