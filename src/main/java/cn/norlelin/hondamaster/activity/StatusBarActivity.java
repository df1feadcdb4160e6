/*
 * Settings screen with two status bar switches, battery voltage and CPU usage. The fragment loads
 * the XML preferences, then sets each switch from PrefStore, with off as the default. It attaches
 * a listener that checks whether the feature is allowed. If it is, the listener saves the new
 * value and broadcasts an update intent. If it is not, the listener shows the privilege dialog and
 * rejects the change.
 */
package cn.norlelin.hondamaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;

import app.prefs.PrefStore;
import app.ui.BasePreferenceFragment;
import app.ui.BaseToolbarActivity;
import app.util.AppUtils;

import com.hondamaster.pro.R;

public class StatusBarActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_status_bar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new StatusBarFragment()).commit();
        }
    }

    public static class StatusBarFragment extends BasePreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_status_bar);

            PrefStore prefs = PrefStore.getInstance(getActivity());
            SwitchPreference batVoltage = (SwitchPreference) findPreference("status_bar_show_voltage");
            // The checked state comes from PrefStore, not from the preference's own stored value,
            // so the two stores stay aligned with what the listener saves.
            batVoltage.setChecked(prefs.getBoolean("status_bar_show_voltage", false));
            batVoltage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning false from onPreferenceChange makes the framework discard the
                    // change, so the switch keeps its previous position.
                    if (AppUtils.isFeatureAllowed("status_bar_show_voltage")) {
                        prefs.saveBoolean("status_bar_show_voltage", (Boolean) newValue);
                        Intent broadcast = new Intent("cn.norlelin.hondamaster.pro.ACTION_STATUS_BAR_UPDATE_VOLTAGE");
                        // The extra holds "--" when the switch turns on and null when it turns
                        // off, so one extra carries both the new state and the initial text.
                        broadcast.putExtra("voltage", ((Boolean) newValue) ? "--" : null);
                        getActivity().sendBroadcast(broadcast);
                        return true;
                    } else {
                        AppUtils.showPrivilegeDialog(getActivity());
                        return false;
                    }
                }
            });

            // This follows the same pattern as the voltage switch, with its own key, action and
            // extra name. The key string appears three times and must match in each place.
            SwitchPreference cpuUsage = (SwitchPreference) findPreference("status_bar_show_cpu_usage");
            cpuUsage.setChecked(prefs.getBoolean("status_bar_show_cpu_usage", false));
            cpuUsage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (AppUtils.isFeatureAllowed("status_bar_show_cpu_usage")) {
                        prefs.saveBoolean("status_bar_show_cpu_usage", (Boolean) newValue);
                        Intent broadcast = new Intent("cn.norlelin.hondamaster.pro.ACTION_STATUS_BAR_UPDATE_CPU_USAGE");
                        // The extra is "--" when enabled and null when disabled, the same as the
                        // voltage broadcast.
                        broadcast.putExtra("cpu_usage", ((Boolean) newValue) ? "--" : null);
                        getActivity().sendBroadcast(broadcast);
                        return true;
                    } else {
                        AppUtils.showPrivilegeDialog(getActivity());
                        return false;
                    }
                }
            });
        }
    }
}
