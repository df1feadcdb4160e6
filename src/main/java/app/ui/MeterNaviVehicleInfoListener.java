/*
 * Handles a multi-select change on the navigation meter screen. It refuses the change unless
 * AppUtils allows the feature for prefKey, and it refuses more than three values. An accepted
 * selection is saved to the fragment's settings as one "|"-joined string.
 */
package app.ui;

import android.preference.Preference;

import app.prefs.AppHelper;
import app.util.AppUtils;

import cn.norlelin.hondamaster.activity.MeterNaviActivity;

import com.hondamaster.pro.R;

import java.util.Set;

public class MeterNaviVehicleInfoListener implements Preference.OnPreferenceChangeListener {

    public final MeterNaviActivity.MeterNaviFragment fragment;
    public final String prefKey;

    public MeterNaviVehicleInfoListener(MeterNaviActivity.MeterNaviFragment fragment, String prefKey) {
        this.fragment = fragment;
        this.prefKey = prefKey;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!AppUtils.isFeatureAllowed(prefKey)) {
            AppUtils.showPrivilegeDialog(fragment.getActivity());
            return false;
        }

        // The new value must be a Set of strings, as a multi-select preference supplies; joining
        // follows its iteration order.
        Set<String> values = (Set<String>) newValue;

        // 最多选择3项，用"|"拼接
        StringBuilder builder = new StringBuilder();
        int i = 1;
        for (String value : values) {
            // Fails when a fourth value is reached, so two picks x and y are saved as "x|y", while
            // four picks save nothing and leave the old selection.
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
