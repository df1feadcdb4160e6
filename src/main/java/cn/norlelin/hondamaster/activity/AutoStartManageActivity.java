/*
 * Manages two app-selection lists and an auto-start delay slider. Each list is stored as a single
 * string of package names joined by '|'. setupAppListPreference reads that string into a set and
 * fills the multi-select list with installed non-system apps. On each change it checks the feature
 * gate, then writes the selection back in the same joined form. onCreate loads the store before
 * calling setup, because setup reads from it at once.
 */
package cn.norlelin.hondamaster.activity;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.AutoStartDelaySeekListener;
import app.ui.AutoStartDelayClickListener;
import app.ui.BaseToolbarActivity;
import app.ui.BasePreferenceFragment;
import app.prefs.PrefStore;
import app.util.AppUtils;

import com.hondamaster.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AutoStartManageActivity extends BaseToolbarActivity {
    @Override
    public int layoutResId() {
        return R.layout.activity_auto_start_manage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new AutoStartManageFragment()).commit();
        }
    }


    public static class AutoStartManageFragment extends BasePreferenceFragment {
        /**
         * Set in onCreate before either setupAppListPreference call; the click handler depends on
         * it too.
         */
        public PrefStore settings;

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            switch (preference.getKey()) {
                case "auto_start_app_delay_setting":
                    // Defaults to 2 when never saved; the slider covers 0 to 60. Unlike the
                    // reverse-volume dialog, there is no feature check before it opens.
                    int currentVal = settings.getInt("auto_start_app_delay", 2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.auto_start_app_delay_title);

                    LinearLayout myLayout = new LinearLayout(getActivity());
                    myLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView title = new TextView(getActivity());
                    title.setPadding(10, 10, 10, 10);
                    title.setGravity(Gravity.CENTER_HORIZONTAL);
                    title.setTextSize(32);
                    title.setText(currentVal + "");

                    SeekBar seekBar = new SeekBar(getActivity());
                    seekBar.setMax(60);
                    seekBar.setProgress(currentVal);
                    seekBar.setOnSeekBarChangeListener(new AutoStartDelaySeekListener(this, title));
                    myLayout.addView(title);
                    myLayout.addView(seekBar);
                    builder.setView(myLayout);
                    builder.setPositiveButton(R.string.confirm, null);
                    // Confirm only closes the dialog. Cancel receives the value read before the
                    // dialog opened.
                    builder.setNegativeButton(R.string.cancel, new AutoStartDelayClickListener(this, currentVal));
                    builder.create().show();
                    break;
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        /**
         * Reads the stored selection for prefKey, fills the matching multi-select list with
         * selectable installed apps, and installs a listener that saves changes under the same
         * key. The preference with key prefKey must exist in the loaded XML, because the result of
         * findPreference is used without a check.
         */
        public final void setupAppListPreference(final String prefKey) {
            Set<String> selectedApps = new HashSet<>();
            String[] selectedAppsData = null;
            // An empty string, which is also the default, means no saved selection, and the set
            // stays empty.
            String prevSelectedData = settings.getString(prefKey, "");
            if (!prevSelectedData.isEmpty()) {
                // The pipe is escaped because split takes a regex, where a bare | is alternation.
                // For example, "com.a|com.b" becomes {"com.a", "com.b"}.
                if (prevSelectedData.contains("|"))
                    selectedAppsData = prevSelectedData.split("\\|");
                else
                    selectedAppsData = new String[]{prevSelectedData};

            }
            // The set drops duplicate package names.
            if (selectedAppsData != null)
                selectedApps = new HashSet<>(Arrays.asList(selectedAppsData));

            final MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) findPreference(prefKey);

            ArrayList<String> entryNames = new ArrayList<>();
            ArrayList<String> entryValues = new ArrayList<>();

            PackageManager packageManager = getActivity().getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);

                boolean selectable;
                if(prefKey.equals("prevent_auto_start_app")) {
                    // A clear FLAG_SYSTEM bit means the app is not a system app. For the prevent
                    // list, this app's own package is also left out.
                    selectable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageInfo.applicationInfo.packageName.equals(getActivity().getPackageName());
                } else {
                    selectable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                }

                if (selectable) {
                    entryValues.add(packageInfo.applicationInfo.packageName);
                    // Names and values are added together, so the same index in both lists refers
                    // to one package.
                    entryNames.add(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                }
            }

            // Entries appear in the order getInstalledPackages returns them.
            multiSelectListPreference.setEntries(entryNames.toArray(new String[0]));
            multiSelectListPreference.setEntryValues(entryValues.toArray(new String[0]));

            // When nothing is stored, the preference keeps whatever values it already holds.
            if (!selectedApps.isEmpty()) {
                multiSelectListPreference.setValues(selectedApps);
            }

            multiSelectListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning false rejects the change, so the list keeps its previous selection
                    // and nothing is stored.
                    if(!AppUtils.isFeatureAllowed(prefKey)) {
                        AppUtils.showPrivilegeDialog(getActivity());
                        return false;
                    }

                    StringBuilder joined = new StringBuilder();
                    // The listener of a multi-select list receives a Set<String>.
                    Set<String> apps = (Set<String>) newValue;
                    Iterator<String> it = apps.iterator();
                    while (it.hasNext()) {
                        // The separator goes only between items: {a, b} becomes "a|b". An empty
                        // set becomes "", which setup reads back as no selection. The order
                        // follows the set's iteration order.
                        if (joined.length() != 0) joined.append("|");
                        joined.append(it.next());
                    }

                    // The value is written under the same key that setup reads, so the next setup
                    // shows this selection.
                    settings.putString2(prefKey, joined.toString());
                    return true;
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_auto_start_manage);
            settings = PrefStore.getInstance(getActivity());

            // Each key names both the stored string and the preference in pref_auto_start_manage.
            setupAppListPreference("auto_start_app");
            setupAppListPreference("prevent_auto_start_app");
        }
    }
}
