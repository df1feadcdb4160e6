/*
 * Shows the speed-meter settings. The fragment binds the custom_meter_speed switch and fills the
 * speed_vehicle_info multi-select from a '|'-joined string in PrefStore, passing its changes to
 * VehicleInfoChangeListener. It also keeps the custom_meter_speed_data list in step with an int.
 * Choosing a data option saves the parsed int and then broadcasts an update action.
 */
package cn.norlelin.hondamaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;

import app.ui.BaseToolbarActivity;
import app.ui.BasePreferenceFragment;
import app.ui.VehicleInfoChangeListener;
import app.prefs.PrefStore;

import com.hondamaster.pro.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeterSpeedActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_meter_speed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the restored fragment is
        // reused instead of doubled.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new MeterSpeedFragment()).commit();
        }
    }

    public static class MeterSpeedFragment extends BasePreferenceFragment {
        public PrefStore settings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_meter_speed);
            settings = PrefStore.getInstance(getActivity());

            bindSwitchPreference("custom_meter_speed", false, true);
            // The stored selection is a '|'-separated list of values
            Set<String> vehicleInfoSet = new HashSet<>();
            String vehicleInfoSetStr = settings.getString("speed_vehicle_info", "");
            String[] vehicleInfoStr = null;
            if (!vehicleInfoSetStr.isEmpty()) {
                // Example: "x|y|z" becomes three values, and one value with no '|' becomes a
                // single-element array. An empty stored string leaves the set empty.
                if (vehicleInfoSetStr.contains("|")) {
                    vehicleInfoStr = vehicleInfoSetStr.split("\\|");
                }
                else {
                    vehicleInfoStr = new String[]{vehicleInfoSetStr};
                }
            }
            if (vehicleInfoStr != null) {
                vehicleInfoSet = new HashSet<>(Arrays.asList(vehicleInfoStr));
            }
            MultiSelectListPreference vehicleInfoPreferences = (MultiSelectListPreference) findPreference("speed_vehicle_info");
            List<String> entryValuesList = Arrays.asList(getResources().getStringArray(R.array.vehicle_info_values));
            // Entries are the shown labels and entry values are the stored keys, matched by index
            // across the two resource arrays.
            vehicleInfoPreferences.setEntries(Arrays.asList(getResources().getStringArray(R.array.vehicle_info)).toArray(new String[0]));
            vehicleInfoPreferences.setEntryValues(entryValuesList.toArray(new String[0]));
            // The preference's own values are only overridden when something was stored.
            if (!vehicleInfoSet.isEmpty()) {
                vehicleInfoPreferences.setValues(vehicleInfoSet);
            }
            vehicleInfoPreferences.setOnPreferenceChangeListener(new VehicleInfoChangeListener(this, "speed_vehicle_info"));

            ListPreference customMeterSpeedDataPreferences = (ListPreference)findPreference("custom_meter_speed_data");
            // The default is 0 when nothing is stored. The value only shows as selected if the
            // stored number, as a string, is one of the list's entry values.
            customMeterSpeedDataPreferences.setValue(String.valueOf(settings.getInt("custom_meter_speed_data", 0)));
            customMeterSpeedDataPreferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    settings.putInt("custom_meter_speed_data", Integer.parseInt(String.valueOf(newValue)));
                    // This is sent after putInt, so the new int is already in PrefStore when the
                    // broadcast goes out. Returning true also lets the list keep the choice.
                    getActivity().sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_SPEED_DATA_UPDATE"));
                    return true;
                }
            });
        }
    }
}
