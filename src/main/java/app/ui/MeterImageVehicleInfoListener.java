/*
 * Checks a multi-select change on the meter image screen. The change is refused with the privilege
 * dialog when the feature for prefKey is not allowed, and refused with a message dialog when more
 * than three values are picked. Otherwise the values, joined by "|", go to the fragment's settings
 * through putString2.
 */
package app.ui;

import android.preference.Preference;

import app.prefs.AppHelper;
import app.util.AppUtils;

import cn.norlelin.hondamaster.activity.MeterImageActivity;

import com.hondamaster.pro.R;

import java.util.Set;

public class MeterImageVehicleInfoListener implements Preference.OnPreferenceChangeListener {

    public final MeterImageActivity.MeterImagePreferenceFragment fragment;
    public final String prefKey;

    public MeterImageVehicleInfoListener(MeterImageActivity.MeterImagePreferenceFragment fragment, String prefKey) {
        this.fragment = fragment;
        this.prefKey = prefKey;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!AppUtils.isFeatureAllowed(prefKey)) {
            AppUtils.showPrivilegeDialog(fragment.getActivity());
            return false;
        }

        // Assumes a multi-select preference whose new value is a Set of strings; the set's
        // iteration order sets the joined order.
        Set<String> values = (Set<String>) newValue;

        // 最多选择3项，用"|"拼接
        StringBuilder builder = new StringBuilder();
        int i = 1;
        for (String value : values) {
            // i counts values from 1, so the check fires on the fourth value and a four-item pick
            // stores nothing, while three picks a, b, c become "a|b|c".
            if (i > 3) {
                AppHelper.showMessageDialog(fragment.getActivity(), fragment.getActivity().getString(R.string.hint),
                        fragment.getActivity().getString(R.string.select_vehicle_info_max_item));
                return false;
            }
            if (builder.length() != 0) {
                builder.append("|");
            }

            builder.append(value);
            i++;
        }

        fragment.settings.putString2(prefKey, builder.toString());
        return true;
    }
}
