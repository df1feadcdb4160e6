/*
 * Handles a multi-select change. It refuses the change with the privilege dialog unless the
 * "traffic_control_alarm" feature is allowed. Otherwise it saves every chosen value, joined by
 * "|", to fragment.preferences under prefKey, with no limit on how many are chosen.
 */
package app.ui;

import android.preference.Preference;

import app.util.AppUtils;

import cn.norlelin.hondamaster.activity.VoiceAlertActivity;

import java.util.Set;

public class TrafficAlarmChangeListener implements Preference.OnPreferenceChangeListener {

    public final VoiceAlertActivity.VoiceAlertFragment fragment;
    public final String prefKey;

    public TrafficAlarmChangeListener(VoiceAlertActivity.VoiceAlertFragment fragment, String prefKey) {
        this.fragment = fragment;
        this.prefKey = prefKey;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The check uses a fixed key rather than prefKey, so every instance is gated by the same
        // feature.
        if (!AppUtils.isFeatureAllowed("traffic_control_alarm")) {
            AppUtils.showPrivilegeDialog(fragment.getActivity());
            return false;
        }

        Set<String> values = (Set<String>) newValue;

        // 用"|"拼接所选的值
        StringBuilder builder = new StringBuilder();
        // Picks x and y are saved as "x|y" in the set's iteration order, and no picks save an
        // empty string.
        for (String value : values) {
            if (builder.length() != 0) {
                builder.append("|");
            }

            builder.append(value);
        }

        fragment.preferences.putString2(prefKey, builder.toString());
        return true;
    }
}
