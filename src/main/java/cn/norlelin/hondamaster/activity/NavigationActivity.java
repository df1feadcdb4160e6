/*
 * Shows the navigation audio settings. The fragment binds three switches that default to on, keeps
 * the navi_source list in step with an int in PrefStore, and opens location settings through a
 * shell command. A tree click on the volume-level row builds a dialog with a seek bar from 0 to
 * 10. The dialog's controls are wired to VolumeSeekBarListener and VolumeConfirmListener, and both
 * receive this fragment.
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

import app.util.AppUtils;

import app.ui.BaseToolbarActivity;
import app.ui.BasePreferenceFragment;
import app.ui.VolumeSeekBarListener;
import app.ui.VolumeConfirmListener;
import app.prefs.PrefStore;

import com.hondamaster.pro.R;

public class NavigationActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_navigation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new NavigationFragment()).commit();
        }
    }

    public static class NavigationFragment extends BasePreferenceFragment {
        public PrefStore settings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_navigation);
            settings = PrefStore.getInstance(getActivity());

            bindSwitchPreference("navi_audio_compatible", true, true);
            bindSwitchPreference("navi_audio_control", true, true);
            bindSwitchPreference("navi_decrease_volume", true, true);
            ListPreference naviPreferences = (ListPreference)findPreference("navi_source");
            // The default 49 applies only when nothing is stored. The list only shows it as
            // selected if "49" is one of its entry values.
            naviPreferences.setValue(String.valueOf(settings.getInt("navi_source", 49)));
            naviPreferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only the new int is stored; unlike the screen-cast and speed screens, no
                    // broadcast is sent.
                    settings.putInt("navi_source", Integer.parseInt(String.valueOf(newValue)));
                    return true;
                }
            });

            Preference gpsPreference = findPreference("gps_setting");
            gpsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the location settings by running a shell command string through AppUtils,
                    // not by starting an Intent.
                    AppUtils.runShellCommand("am start -a android.settings.LOCATION_SOURCE_SETTINGS");
                    return true;
                }
            });
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Rows with their own click handling are matched by key here rather than through
            // listeners.
            switch (preference.getKey()) {
                case "navi_decrease_volume_level_setting": {
                    // The default 5 sits in the middle of the seek bar's 0 to 10 range. A stored
                    // value outside that range would be clamped by the SeekBar but still appear
                    // unchanged in the label.
                    int naviDecreaseVolumeLevel = settings.getInt("navi_decrease_volume_level", 5);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.navi_decrease_volume_level_title);

                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.VERTICAL);

                    TextView volumeInfo = new TextView(getActivity());
                    volumeInfo.setPadding(10,10,10,10);
                    volumeInfo.setGravity(Gravity.CENTER_HORIZONTAL);
                    volumeInfo.setTextSize(32);
                    // Concatenating with "" turns the int into the label text, e.g. 5 shows as
                    // "5".
                    volumeInfo.setText(naviDecreaseVolumeLevel + "");

                    SeekBar volumeProgress = new SeekBar(getActivity());
                    volumeProgress.setMax(10);
                    volumeProgress.setProgress(naviDecreaseVolumeLevel);
                    // The listener is handed this fragment and the large label created above.
                    volumeProgress.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, volumeInfo));

                    layout.addView(volumeInfo);
                    layout.addView(volumeProgress);
                    builder.setView(layout);

                    // Confirm has no listener, so it only closes the dialog.
                    builder.setPositiveButton(R.string.confirm, null);
                    // Cancel is handed the level as read before the dialog opened, not the bar's
                    // current position.
                    builder.setNegativeButton(R.string.cancel, new VolumeConfirmListener(this, naviDecreaseVolumeLevel));
                    builder.create().show();
                    // The dialog is shown before super runs. Both branches return super's result,
                    // so the base class still sees every click.
                    return super.onPreferenceTreeClick(preferenceScreen, preference);
                }
                default:
                    return super.onPreferenceTreeClick(preferenceScreen, preference);
            }
        }
    }
}
