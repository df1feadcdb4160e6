package app.ui;

import android.content.Intent;
import android.view.View;

import cn.norlelin.hondamaster.activity.BuyActivity;
import cn.norlelin.hondamaster.activity.WechatActivity;

public class WechatClickListener2 implements View.OnClickListener {
    public final BuyActivity activity;

    public WechatClickListener2(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.hostActivity, WechatActivity.class));
    }
}
