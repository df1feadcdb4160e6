/*
 * Change listener for a multi-select preference on the meter speed settings page. It rejects the
 * change with the privilege dialog when the feature for prefKey is not allowed, and with a hint
 * dialog when more than three values are chosen. Otherwise it stores the values joined by "|"
 * under prefKey.
 */
package app.ui;

import android.preference.Preference;

import app.util.AppUtils;
import app.prefs.AppHelper;
import cn.norlelin.hondamaster.activity.MeterSpeedActivity;

import com.hondamaster.pro.R;

import java.util.Set;

public class VehicleInfoChangeListener implements Preference.OnPreferenceChangeListener {
    public final MeterSpeedActivity.MeterSpeedFragment settingsPage;
    public final String prefKey;

    public VehicleInfoChangeListener(MeterSpeedActivity.MeterSpeedFragment settingsPage, String prefKey) {
        this.settingsPage = settingsPage;
        this.prefKey = prefKey;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (!AppUtils.isFeatureAllowed(prefKey)) {
            AppUtils.showPrivilegeDialog(settingsPage.getActivity());
            return false;
        }

        StringBuilder sb = new StringBuilder();
        Set<String> set = (Set<String>) newValue;
        int i = 1;
        for (String key : set) {
            // i counts values from 1, so the fourth value trips this check: three values {a, b, c}
            // store "a|b|c", while four values show the dialog and save nothing.
            if (i > 3) {
                AppHelper.showMessageDialog(settingsPage.getActivity(),
                        settingsPage.getActivity().getString(R.string.hint),
                        settingsPage.getActivity().getString(R.string.select_vehicle_info_max_item));
                return false;
            }
            if (sb.length() != 0) {
                sb.append("|");
            }
            sb.append(key);
            i++;
        }
        settingsPage.settings.putString2(prefKey, sb.toString());
        return true;
    }
}
