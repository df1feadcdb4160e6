/*
 * Shows the navigation-meter settings. The activity adds a MeterNaviFragment, which loads the
 * preference XML, binds the custom_meter_navi switch and fills the navi_vehicle_info multi-select.
 * The current selection is read from PrefStore as one '|'-joined string, split into a set and
 * shown as checked. Later changes go to MeterNaviVehicleInfoListener, which is given the same key.
 */
package cn.norlelin.hondamaster.activity;

import android.os.Bundle;
import android.preference.MultiSelectListPreference;

import app.ui.BaseToolbarActivity;
import app.ui.BasePreferenceFragment;
import app.ui.MeterNaviVehicleInfoListener;
import app.prefs.PrefStore;

import com.hondamaster.pro.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeterNaviActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_meter_navi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the fragment itself, so adding it again
        // here would put a second copy in the frame.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new MeterNaviFragment()).commit();
        }
    }

    public static class MeterNaviFragment extends BasePreferenceFragment {
        public PrefStore settings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_meter_navi);
            settings = PrefStore.getInstance(getActivity());

            bindSwitchPreference("custom_meter_navi", false, true);
            // The stored selection is a '|'-separated list of values
            Set<String> vehicleInfoSet = new HashSet<>();
            String vehicleInfoSetStr = settings.getString("navi_vehicle_info", "");
            String[] vehicleInfoStr = null;
            if (!vehicleInfoSetStr.isEmpty()) {
                // For "a|b" the split gives {"a","b"}. A value without '|' becomes a one-element
                // array, and an empty string leaves the array null, so the set stays empty.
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
            MultiSelectListPreference vehicleInfoPreferences = (MultiSelectListPreference) findPreference("navi_vehicle_info");
            // Labels and values come from two parallel resource arrays, so vehicle_info and
            // vehicle_info_values must stay the same length and in the same order.
            List<String> entryValuesList = Arrays.asList(getResources().getStringArray(R.array.vehicle_info_values));
            vehicleInfoPreferences.setEntries(Arrays.asList(getResources().getStringArray(R.array.vehicle_info)).toArray(new String[0]));
            vehicleInfoPreferences.setEntryValues(entryValuesList.toArray(new String[0]));
            // When nothing is stored, no values are set here, and the preference keeps whatever it
            // already holds.
            if (!vehicleInfoSet.isEmpty()) {
                vehicleInfoPreferences.setValues(vehicleInfoSet);
            }
            vehicleInfoPreferences.setOnPreferenceChangeListener(new MeterNaviVehicleInfoListener(this, "navi_vehicle_info"));
        }
    }
}
