/*
 * Shows activity_wechat inside the toolbar base activity and adds no behaviour of its own, since
 * onCreate only delegates to the base.
 */
package cn.norlelin.hondamaster.activity;

import android.os.Bundle;

import app.ui.BaseToolbarActivity;

import com.hondamaster.pro.R;

public class WechatActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_wechat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
