/*
 * Custom meter image settings: the activity adds MeterImagePreferenceFragment once. The fragment
 * loads pref_meter_image, binds the custom_meter_image switch, and syncs a multi-select of vehicle
 * info plus three int list preferences with PrefStore. The vehicle info set is stored as one
 * "|"-separated string, and its changes go to MeterImageVehicleInfoListener. Style and
 * progress-bar changes are saved and then announced by broadcast, and the two progress-bar lists
 * need the "screen_cast" feature. Clicks either open MeterImageSettingActivity or reset the stored
 * image file.
 */
package cn.norlelin.hondamaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import app.prefs.PrefStore;
import app.ui.BasePreferenceFragment;
import app.ui.BaseToolbarActivity;
import app.ui.MeterImageVehicleInfoListener;
import app.util.AppUtils;

import com.hondamaster.pro.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * \u81ea\u5b9a\u4e49\u4eea\u8868\u76d8\u56fe\u7247
 */
public class MeterImageActivity extends BaseToolbarActivity {
    @Override
    public int layoutResId() {
        return R.layout.activity_meter_image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a configuration change the fragment manager restores the
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new MeterImagePreferenceFragment()).commit();
        }
    }

    /**
     * \u81ea\u5b9a\u4e49\u4eea\u8868\u76d8\u56fe\u7247\u9875\u9762
     */
    public static class MeterImagePreferenceFragment extends BasePreferenceFragment {
        /**
         * Set in onCreate and used by the change listeners and by onPreferenceTreeClick.
         */
        public PrefStore settings;

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_meter_image);
            settings = PrefStore.getInstance(getActivity());
            // custom image
            bindSwitchPreference("custom_meter_image", false, true);
            // image_vehicle_info
            Set<String> vehicleInfoSet = new HashSet<>();
            // The stored string is split on "|", escaped because split takes a regex. "a|b" gives
            // {a, b}, "a" gives {a}, and an empty string leaves the set empty.
            String vehicleInfoSetStr = settings.getString("image_vehicle_info", "");
            String[] vehicleInfoStr = null;
            if (!vehicleInfoSetStr.isEmpty()) {
                if (vehicleInfoSetStr.contains("|")) {
                    vehicleInfoStr = vehicleInfoSetStr.split("\\|");
                } else {
                    vehicleInfoStr = new String[]{vehicleInfoSetStr};
                }
            }
            if (vehicleInfoStr != null) {
                vehicleInfoSet = new HashSet<>(Arrays.asList(vehicleInfoStr));
            }
            MultiSelectListPreference vehicleInfoSetting =
                    (MultiSelectListPreference) findPreference("image_vehicle_info");
            // Display names and stored values come from two arrays paired by index, so they must
            // keep the same length and order.
            List<String> vehicleInfoValues = Arrays.asList(
                    getResources().getStringArray(R.array.vehicle_info_values)
            );
            List<String> vehicleInfo = Arrays.asList(
                    getResources().getStringArray(R.array.vehicle_info)
            );
            vehicleInfoSetting.setEntries(vehicleInfo.toArray(new String[0]));
            vehicleInfoSetting.setEntryValues(vehicleInfoValues.toArray(new String[0]));
            // An empty set is not pushed, so the preference keeps whatever value it already holds.
            if (!vehicleInfoSet.isEmpty()) {
                vehicleInfoSetting.setValues(vehicleInfoSet);
            }
            // The listener gets this fragment and the same key used above for loading.
            vehicleInfoSetting.setOnPreferenceChangeListener(
                    new MeterImageVehicleInfoListener(this, "image_vehicle_info"));
            // custom image style
            final ListPreference customImageStyleSetting = (ListPreference) findPreference("custom_meter_image_style");
            // Defaults to 2 when unset; unlike the two progress-bar lists, this change is not
            // gated by isFeatureAllowed.
            customImageStyleSetting.setValue(String.valueOf(settings.getInt("custom_meter_image_style", 2)));
            customImageStyleSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Stored before the broadcast, so anything reacting to the style-change action
                    // already sees the new value.
                    settings.putInt("custom_meter_image_style", Integer.parseInt(String.valueOf(newValue)));
                    getActivity().sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_STYLE_CHANGE"));
                    return true;
                }
            });
            // image progress bar color
            ListPreference imageProgressBarColorSetting =
                    (ListPreference) findPreference("custom_meter_image_progress_bar_color");
            // Defaults to 2 when nothing is stored.
            imageProgressBarColorSetting.setValue(
                    String.valueOf(settings.getInt("custom_meter_image_progress_bar_color", 2)));
            imageProgressBarColorSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // A disallowed feature shows the privilege dialog and returns false, which
                    // keeps the old selection.
                    if (!AppUtils.isFeatureAllowed("screen_cast")) {
                        AppUtils.showPrivilegeDialog(getActivity());
                        return false;
                    }
                    settings.putInt("custom_meter_image_progress_bar_color", Integer.parseInt(String.valueOf(o)));
                    getActivity().sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_PROGRESS_BAR_COLOR_UPDATE"));
                    return true;
                }
            });
            // image progress bar data
            ListPreference imageProgressBarData =
                    (ListPreference) findPreference("custom_meter_image_progress_bar_data");
            // Defaults to 0; changes pass the same "screen_cast" gate as the colour list.
            imageProgressBarData.setValue(String.valueOf(settings.getInt("custom_meter_image_progress_bar_data", 0)));
            imageProgressBarData.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (!AppUtils.isFeatureAllowed("screen_cast")) {
                        AppUtils.showPrivilegeDialog(getActivity());
                        return false;
                    }
                    settings.putInt("custom_meter_image_progress_bar_data", Integer.parseInt(String.valueOf(o)));
                    getActivity().sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_PROGRESS_BAR_DATA_UPDATE"));
                    return true;
                }
            });


        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Both handled cases still fall through to super.onPreferenceTreeClick.
            switch (preference.getKey()) {
                case "custom_meter_image_setting":
                    startActivity(new Intent(getActivity(), MeterImageSettingActivity.class));
                    break;
                case "custom_meter_image_reset":
                    // Reset stores an empty file path, shows a toast and then broadcasts the
                    // image-change action, so the stored value is already cleared when the
                    // broadcast goes out.
                    settings.putString2("meter_image_file", "");
                    Toast.makeText(getActivity(), R.string.custom_meter_image_reset_ok, Toast.LENGTH_SHORT).show();
                    getActivity().sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_CHANGE"));
                    break;
                default:
                    break;
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

    }

}
