/*
 * Click handler that opens the system Wi-Fi settings screen through Settings.ACTION_WIFI_SETTINGS;
 * if starting it throws, for example when no activity handles the intent, the exception is only
 * printed.
 */
package app.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import cn.norlelin.hondamaster.activity.BuyActivity;

public class WifiSettingsClickListener implements View.OnClickListener {

    public final BuyActivity activity;

    public WifiSettingsClickListener(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
