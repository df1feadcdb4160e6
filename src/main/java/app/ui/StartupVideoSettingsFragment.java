/*
 * Builds the startup-video settings screen from an XML resource and binds three switch
 * preferences. Tapping select_local_video opens StartupVideoLocalActivity. Tapping
 * play_startup_video_max_time opens a dialog with a large number and a seek bar from 0 to 60. The
 * seek bar saves each change immediately through MaxTimeSeekListener, so confirm needs no handler
 * of its own. Cancel, through RestoreMaxTimeListener, puts back the value read when the dialog
 * opened.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.prefs.PrefStore;

import cn.norlelin.hondamaster.activity.StartupVideoLocalActivity;

import com.hondamaster.pro.R;

public class StartupVideoSettingsFragment extends BasePreferenceFragment {
    // 用于管理各种配置项
    public PrefStore preferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_startup_video_settings);
        // Must be set before either listener runs, since both reach the store only through this
        // field.
        preferences = PrefStore.getInstance(getActivity());

        // The three calls differ only in the third argument, which is true for play_startup_video
        // alone.
        bindSwitchPreference("play_startup_video", false, true);
        bindSwitchPreference("play_startup_video_random", false, false);
        bindSwitchPreference("play_startup_video_sound_off", false, false);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        switch (preference.getKey()) {
            case "select_local_video":
                startActivity(new Intent(getActivity(), StartupVideoLocalActivity.class));
                break;
            case "play_startup_video_max_time":
                // 获取当前播放最大时长值
                int oldMaxTime = preferences.getInt("play_startup_video_max_time", 0);
                // 弹对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.play_startup_video_max_time_title);
                LinearLayout ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView tv_max_time = new TextView(getActivity());
                tv_max_time.setPadding(10, 10, 10, 10);
                tv_max_time.setGravity(Gravity.CENTER_HORIZONTAL);
                tv_max_time.setTextSize(32);
                tv_max_time.setText(oldMaxTime + "");

                SeekBar sb_max_time = new SeekBar(getActivity());
                // The range is 0 to 60 and 0 is used when nothing is stored. A stored 75 would
                // still show as 75 in the text, but the bar clamps to 60.
                sb_max_time.setMax(60);
                sb_max_time.setProgress(oldMaxTime);
                sb_max_time.setOnSeekBarChangeListener(new MaxTimeSeekListener(this, tv_max_time));


                ll.addView(tv_max_time);
                ll.addView(sb_max_time);
                builder.setView(ll);
                builder.setPositiveButton(R.string.confirm, null);

                // Cancel restores oldMaxTime. For example, dragging from 10 to 45 and cancelling
                // writes 10 back.
                builder.setNegativeButton(R.string.cancel, new RestoreMaxTimeListener(this, oldMaxTime));

                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }

        // Every key, handled here or not, still goes on to the superclass.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


}
