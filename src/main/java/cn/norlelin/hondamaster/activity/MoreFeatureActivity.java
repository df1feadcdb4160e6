/*
 * Builds a menu screen of preference rows, each of which opens another screen when clicked. One
 * row starts the system's application management settings through an intent action string, and the
 * others start activities of this package. The fragment has no state of its own: after loading the
 * preference XML it only wires one click listener per key.
 */
package cn.norlelin.hondamaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.ui.BaseToolbarActivity;

import com.hondamaster.pro.R;

public class MoreFeatureActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_more_feature;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The fragment is added only when there is no saved state, since a restored activity
            // already holds it.
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new MoreFeatureFragment()).commit();
        }
    }

    /**
     * Extends the framework PreferenceFragment directly and keeps no PrefStore, as no row here
     * stores a value.
     */
    public static class MoreFeatureFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_more_feature);

            // Every key looked up here must exist in pref_more_feature. findPreference returns
            // null for an unknown key, and setting the listener on it would then throw.
            Preference preference = findPreference("app_uninstall");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // This is an implicit intent by action string, so the system picks the
                    // settings screen. A device with no handler for this action would make
                    // startActivity throw ActivityNotFoundException.
                    getActivity().startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                    // Returning true reports the click as handled, and every listener below does
                    // the same.
                    return true;
                }
            });

            // The same local variable is reused for each row. Each listener gets its clicked
            // preference as a parameter and does not use the outer variable.
            preference = findPreference("navigation");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // An explicit intent names the target class directly, so no intent resolution
                    // is involved.
                    getActivity().startActivity(new Intent(getActivity(), NavigationActivity.class));
                    return true;
                }
            });

            preference = findPreference("advanced_settings");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), AdvancedSettingsActivity.class));
                    return true;
                }
            });

            preference = findPreference("remap_key");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), RemapKeyActivity.class));
                    return true;
                }
            });

            preference = findPreference("voice_assistant");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), VoiceAssistantActivity.class));
                    return true;
                }
            });

            preference = findPreference("auto_start_manage");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), AutoStartManageActivity.class));
                    return true;
                }
            });

            // Each getActivity() call happens at click time, while the fragment is attached, not
            // when the listener is created.
            preference = findPreference("voice_alert");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), VoiceAlertActivity.class));
                    return true;
                }
            });

            preference = findPreference("status_bar");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), StatusBarActivity.class));
                    return true;
                }
            });

            // This row opens OptimizeActivity, with its app whitelist and cleanup actions.
            preference = findPreference("optimize");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), OptimizeActivity.class));
                    return true;
                }
            });

            preference = findPreference("other");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), OtherActivity.class));
                    return true;
                }
            });

            // This is the last row. A new entry needs its key in pref_more_feature and a matching
            // listener block here.
            preference = findPreference("promotion");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), PromotionActivity.class));
                    return true;
                }
            });
        }
    }
}
