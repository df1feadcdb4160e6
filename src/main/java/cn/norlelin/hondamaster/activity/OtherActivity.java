/*
 * Puts a single "System fix" item on a preference screen built in code, and tapping it starts
 * SystemFixTask on a background thread pool. The activity supplies the layout, and only on first
 * creation does it place OtherFragment in the layout's frame.
 */
package cn.norlelin.hondamaster.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import app.ui.BaseToolbarActivity;
import app.ui.task.SystemFixTask;

import com.hondamaster.pro.R;

public class OtherActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_more_feature;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, and the fragment manager
        // restores the earlier fragment itself; adding it again here would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new OtherFragment()).commit();
        }
    }

    /**
     * Other tools: the system fix (install location, dalvik cache), which ends with the restart
     * dialog.
     */
    public static class OtherFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            Preference fix = new Preference(getActivity());
            fix.setTitle("System fix");
            fix.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // executeOnExecutor with the thread pool lets the task run beside other
                    // AsyncTasks instead of waiting in the default serial queue.
                    new SystemFixTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            screen.addPreference(fix);
            setPreferenceScreen(screen);
        }
    }
}
