/*
 * Base for preference screens whose switches are backed by a PrefStore. A subclass calls
 * bindSwitchPreference for each key once its preferences exist. The switch is seeded from the
 * store, and each toggle may first pass a privilege check. It is then written by one of two store
 * methods and handed to sendSettingChangedBroadcast, which broadcasts only for the three meter
 * keys and "screen_cast".
 */
package app.ui;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import app.prefs.PrefStore;
import app.util.AppUtils;

public abstract class BasePreferenceFragment extends PreferenceFragment {

    /**
     * key must be non-null, and the fragment must be attached when a listed key matches, because
     * getActivity() is dereferenced. Any other key sends nothing.
     */
    public static void sendSettingChangedBroadcast(final BasePreferenceFragment fragment, String key) {
        // 仪表和投屏相关设置变更时发送广播
        if (key.equals("custom_meter_navi")
                || key.equals("custom_meter_image")
                || key.equals("custom_meter_speed")
                || key.equals("screen_cast")) {
            fragment.getActivity().sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_SETTING_CHANGE"));
        }
    }

    /**
     * Call only after the preference with this key has been added; findPreference returns null
     * otherwise and setChecked fails. save chooses saveBoolean over putBoolean, and checkPrivilege
     * lets AppUtils.isFeatureAllowed(key) veto the change.
     */
    public void bindSwitchPreference(final String key, final boolean save, final boolean checkPrivilege) {
        final PrefStore prefs = PrefStore.getInstance(getActivity());
        final SwitchPreference switchPreference = (SwitchPreference) findPreference(key);

        // A key never stored shows as off.
        switchPreference.setChecked(prefs.getBoolean(key, false));

        switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (checkPrivilege) {
                    if (AppUtils.isFeatureAllowed(key)) {
                        if (!save) {
                            prefs.putBoolean(key, (Boolean) newValue);
                        } else {
                            prefs.saveBoolean(key, (Boolean) newValue);
                        }
                    } else {
                        // Returning false rejects the toggle, so the switch keeps its old state
                        // and nothing is stored or broadcast.
                        AppUtils.showPrivilegeDialog(getActivity());
                        return false;
                    }
                } else {
                    if (!save) {
                        prefs.putBoolean(key, (Boolean) newValue);
                    } else {
                        prefs.saveBoolean(key, (Boolean) newValue);
                    }
                }

                // Reached by every accepted change, whichever branch stored it.
                sendSettingChangedBroadcast(BasePreferenceFragment.this, key);
                return true;
            }
        });
    }
}
