/*
 * Shows the screen-cast settings. The fragment binds the screen_cast switch and keeps the
 * screen_cast_quality list in step with an int in PrefStore. Choosing a quality stores the parsed
 * number and then sends a broadcast announcing the change.
 */
package cn.norlelin.hondamaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import app.ui.BaseToolbarActivity;
import app.ui.BasePreferenceFragment;
import app.prefs.PrefStore;

import com.hondamaster.pro.R;

public class MeterScreenCastActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_meter_screen_cast;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new MeterScreenCastFragment()).commit();
        }
    }

    public static class MeterScreenCastFragment extends BasePreferenceFragment {
        public PrefStore settings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_meter_screen_cast);
            settings = PrefStore.getInstance(getActivity());

            bindSwitchPreference("screen_cast", false, true);
            ListPreference screenCastQualityPreferences = (ListPreference)findPreference("screen_cast_quality");
            // The stored int, default 100, is turned into a string because list values are
            // strings. It only shows as selected if it equals one of the list's entry values.
            screenCastQualityPreferences.setValue(String.valueOf(settings.getInt("screen_cast_quality", 100)));
            screenCastQualityPreferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Each entry value must parse as an integer, or parseInt throws. Storing comes
                    // before the broadcast, so the value is already saved when the broadcast goes
                    // out.
                    settings.putInt("screen_cast_quality", Integer.parseInt(String.valueOf(newValue)));
                    getActivity().sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_SCREEN_CAST_QUALITY_CHANGE"));
                    return true;
                }
            });
        }
    }
}
