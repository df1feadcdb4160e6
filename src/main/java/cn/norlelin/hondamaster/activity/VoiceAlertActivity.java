/*
 * Voice alert settings: four alarm switches bound through the base helper, plus a weekday
 * multi-select for the traffic restriction alarm. The chosen weekdays are stored in PrefStore as
 * one '|'-joined string. That string is parsed into a set to preselect the list, and saving
 * changes is left to TrafficAlarmChangeListener.
 */
package cn.norlelin.hondamaster.activity;

import android.os.Bundle;
import android.preference.MultiSelectListPreference;

import app.prefs.PrefStore;
import app.ui.BasePreferenceFragment;
import app.ui.BaseToolbarActivity;
import app.ui.TrafficAlarmChangeListener;

import com.hondamaster.pro.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoiceAlertActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_voice_alert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new VoiceAlertFragment()).commit();
        }
    }

    public static class VoiceAlertFragment extends BasePreferenceFragment {

        public PrefStore preferences;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_voice_alert);

            preferences = PrefStore.getInstance(getActivity());
            bindSwitchPreference("hand_brake_alarm", true, true);
            bindSwitchPreference("low_voltage_alarm", true, true);
            bindSwitchPreference("seat_belt_alarm", true, true);
            bindSwitchPreference("traffic_control_alarm", false, true);

            // 绑定限行提醒星期选择器数据
            Set<String> weekSet = new HashSet<>();
            // Parsing examples: "1|3|5" becomes {"1","3","5"}, "2" becomes {"2"}, and an empty
            // string leaves weekValues null, so weekSet stays empty.
            String weeks = preferences.getString("traffic_control_alarm_week", "");
            String[] weekValues = null;
            if (!weeks.isEmpty()) {
                if (weeks.contains("|")) {
                    // split takes a regular expression, so the pipe must be escaped. An unescaped
                    // "|" would split between every character.
                    weekValues = weeks.split("\\|");
                } else {
                    weekValues = new String[]{weeks};
                }
            }
            if (weekValues != null)
                weekSet = new HashSet<>(Arrays.asList(weekValues));
            MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) findPreference("traffic_control_alarm_week");
            // Entries are the labels shown and entry values are what gets stored. The framework
            // pairs them by index, so week_info and week_info_values must have the same order and
            // length.
            List<String> values = Arrays.asList(getResources().getStringArray(R.array.week_info_values));
            multiSelectListPreference.setEntries(Arrays.asList(getResources().getStringArray(R.array.week_info)).toArray(new String[0]));
            multiSelectListPreference.setEntryValues(values.toArray(new String[0]));
            // With nothing stored, setValues is skipped, so the preference keeps whatever values
            // it loaded on its own.
            if (!weekSet.isEmpty())
                multiSelectListPreference.setValues(weekSet);
            multiSelectListPreference.setOnPreferenceChangeListener(new TrafficAlarmChangeListener(this, "traffic_control_alarm_week"));

        }
    }
}
