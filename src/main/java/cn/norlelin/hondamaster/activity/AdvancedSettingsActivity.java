/*
 * Shows the advanced settings screen. The activity hosts one preference fragment that loads its
 * switches from XML and binds each one by key. The fragment keeps the internal-storage warning
 * threshold in step with the settings store. It also opens a slider dialog for the reverse-gear
 * volume level, but only when that feature is allowed.
 */
package cn.norlelin.hondamaster.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.BaseToolbarActivity;
import app.ui.BasePreferenceFragment;
import app.ui.ReverseVolumeClickListener;
import app.ui.ReverseVolumeSeekListener;
import app.prefs.PrefStore;
import app.util.AppUtils;

import com.hondamaster.pro.R;

public class AdvancedSettingsActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_advanced_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new AdvancedSettingsFragment()).commit();
        }
    }

    public static class AdvancedSettingsFragment extends BasePreferenceFragment {
        /**
         * Assigned in onCreate; both the list listener and the click handler read it afterwards.
         */
        public PrefStore settings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_advanced_settings);
            settings = PrefStore.getInstance(getActivity());

            bindSwitchPreference("app_install_freely", true, true);
            bindSwitchPreference("unlock_drive_play_video", true, true);
            bindSwitchPreference("force_landscape_mode", false, true);
            bindSwitchPreference("unlock_sdcard_write_perm", false, true);
            bindSwitchPreference("enable_flac", true, true);
            bindSwitchPreference("auto_click_agreement", true, true);
            bindSwitchPreference("restore_last_function", true, true);
            bindSwitchPreference("reverse_gear_decrease_volume", true, true);
            bindSwitchPreference("auto_grant_usb_permission", true, true);
            bindSwitchPreference("internal_storage_alert", false, true);

            // 内置存储剩余空间预警
            ListPreference internalStorageAlertVal = (ListPreference) findPreference("internal_storage_alert_val");
            // The list works with strings and the store with ints, so the value is converted in
            // both directions. If nothing has been saved, 50 is used, so the entry "50" is
            // selected.
            internalStorageAlertVal.setValue(String.valueOf(settings.getInt("internal_storage_alert_val", 50)));
            internalStorageAlertVal.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The entry value is parsed as an int; a non-numeric entry value would make
                    // parseInt throw. Returning true lets the list accept and show the new choice.
                    settings.putInt("internal_storage_alert_val", Integer.parseInt(String.valueOf(newValue)));
                    return true;
                }
            });
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            switch (preference.getKey()) {
                case "reverse_gear_decrease_volume_level_setting":
                    // If the feature is not allowed, a privilege dialog is shown and the slider
                    // dialog is skipped. Control still reaches the base call below.
                    if (!AppUtils.isFeatureAllowed("reverse_gear_decrease_volume")) {
                        AppUtils.showPrivilegeDialog(getActivity());
                        break;
                    }

                    // Defaults to 5 when never saved. With setMax(10) the slider covers 0 to 10.
                    int currentVal = settings.getInt("reverse_gear_decrease_volume_level", 5);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.reverse_gear_decrease_volume_level_title);

                    LinearLayout myLayout = new LinearLayout(getActivity());
                    myLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView title = new TextView(getActivity());
                    title.setPadding(10, 10, 10, 10);
                    title.setGravity(Gravity.CENTER_HORIZONTAL);
                    title.setTextSize(32);
                    // The same TextView is passed to the seek listener, so the number shown can
                    // follow the slider.
                    title.setText(currentVal + "");

                    SeekBar seekBar = new SeekBar(getActivity());
                    seekBar.setMax(10);
                    // SeekBar clamps progress to its range, so a stored value above 10 would
                    // appear as 10.
                    seekBar.setProgress(currentVal);
                    seekBar.setOnSeekBarChangeListener(new ReverseVolumeSeekListener(this, title));

                    myLayout.addView(title);
                    myLayout.addView(seekBar);
                    builder.setView(myLayout);
                    // Confirm only closes the dialog; nothing is written here.
                    builder.setPositiveButton(R.string.confirm, null);
                    // Cancel gets the value read before the dialog opened, together with the
                    // fragment.
                    builder.setNegativeButton(R.string.cancel, new ReverseVolumeClickListener(this, currentVal));
                    builder.create().show();
                    break;
            }
            // Every click, including the gated and unmatched keys, also goes to the base handling.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
