/*
 * Change listener for a multi-select preference on the optimize settings page. If the feature for
 * prefKey is not allowed, it shows the privilege dialog and rejects the change. Otherwise it joins
 * the selected values with "|" and stores them under prefKey.
 */
package app.ui;

import android.preference.Preference;

import app.util.AppUtils;
import cn.norlelin.hondamaster.activity.OptimizeActivity;

import java.util.Set;

public class OptimizeInfoChangeListener implements Preference.OnPreferenceChangeListener {
    public final OptimizeActivity.OptimizeFragment settingsPage;
    public final String prefKey;

    public OptimizeInfoChangeListener(OptimizeActivity.OptimizeFragment settingsPage, String prefKey) {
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
        // The separator goes before every value but the first; for example, {a, b, c} becomes
        // "a|b|c", and an empty set stores an empty string.
        for (String key : set) {
            if (sb.length() != 0) {
                sb.append("|");
            }
            sb.append(key);
        }
        settingsPage.settings.putString2(prefKey, sb.toString());
        return true;
    }
}
