/*
 * Shows the optimization screen. The fragment fills the app_whitelist multi-select with every
 * installed non-system package except this one, checks the names stored in PrefStore as a
 * '|'-joined string, and passes changes to OptimizeInfoChangeListener. Three more rows start work.
 * Freeing memory and clearing app caches run as AsyncTasks on the thread pool, while clearing the
 * SD card first asks for confirmation in a dialog.
 */
package cn.norlelin.hondamaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.ui.BaseToolbarActivity;
import app.ui.OptimizeInfoChangeListener;
import app.ui.task.ClearAppCacheTask;
import app.ui.task.FreeMemoryTask;
import app.prefs.PrefStore;
import app.prefs.ClearSdcardClickListener;

import com.hondamaster.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OptimizeActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_optimize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new OptimizeFragment()).commit();
        }
    }

    /**
     * Extends PreferenceFragment directly, unlike the other settings fragments, and reads
     * PrefStore itself.
     */
    public static class OptimizeFragment extends PreferenceFragment {
        public PrefStore settings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_optimize);
            settings = PrefStore.getInstance(getActivity());

            // The stored whitelist is a '|'-separated list of package names
            Set<String> appList = new HashSet<>();
            String appListStr = settings.getString("app_whitelist", "");
            String[] apps = null;
            if (!appListStr.isEmpty()) {
                // Example: "com.a|com.b" yields two names, and a single name with no '|' gives a
                // one-element array. An empty string gives an empty set.
                if (appListStr.contains("|")) {
                    apps = appListStr.split("\\|");
                }
                else {
                    apps = new String[]{appListStr};
                }
            }
            if (apps != null) {
                appList = new HashSet<>(Arrays.asList(apps));
            }

            MultiSelectListPreference appListPreferences = (MultiSelectListPreference)findPreference("app_whitelist");
            List<String> entryValuesList = new ArrayList<>();
            List<String> entryList = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();
            // Flags 0 asks for no extra package details; only applicationInfo fields are read
            // below.
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                // Only user-installed apps are kept: the FLAG_SYSTEM bit must be clear, and this
                // app's own package is left out.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageInfo.applicationInfo.packageName.equals(getActivity().getPackageName())) {
                    entryValuesList.add(packageInfo.applicationInfo.packageName);
                    // Names and labels are added together in one pass, so index i in both lists
                    // refers to the same package.
                    entryList.add(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                }
            }
            appListPreferences.setEntries(entryList.toArray(new String[0]));
            appListPreferences.setEntryValues(entryValuesList.toArray(new String[0]));
            if (!appList.isEmpty()) {
                // Stored names are applied as they are, including ones no longer installed and so
                // missing from the entry values.
                appListPreferences.setValues(appList);
            }
            appListPreferences.setOnPreferenceChangeListener(new OptimizeInfoChangeListener(this, "app_whitelist"));

            Preference freeMemoryPreference = findPreference("free_memory");
            freeMemoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside
                    // other AsyncTasks instead of queuing behind them on the serial default
                    // executor.
                    new FreeMemoryTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                }
            });

            Preference clearAppCachePreference = findPreference("clean_cache");
            clearAppCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // This task runs on the same pool, so a memory task and a cache task started
                    // together may overlap.
                    new ClearAppCacheTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                }
            });

            Preference cleanSdcardPreference = findPreference("clean_sdcard");
            cleanSdcardPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The activity is read once and used for both the dialog and the confirm
                    // listener.
                    Activity context = getActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.message_clean_sdcard);
                    // Only the confirm button starts the work, through ClearSdcardClickListener; cancel
                    // just closes the dialog.
                    builder.setPositiveButton(R.string.confirm, new ClearSdcardClickListener(context));
                    builder.setNegativeButton(R.string.cancel, null);
                    // show() builds and displays the dialog in one call. The click handler returns
                    // straight away, before the user answers.
                    builder.show();
                    return true;
                }
            });
        }
    }
}
