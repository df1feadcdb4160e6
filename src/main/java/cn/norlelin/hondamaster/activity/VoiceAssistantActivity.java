/*
 * Voice assistant settings with two switches bound through the base helper. Clicking the
 * command-list item opens a dialog showing an HTML-formatted list of voice commands. Every click,
 * including that one, is still passed on to the base class.
 */
package cn.norlelin.hondamaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Html;

import app.prefs.PrefStore;
import app.ui.BasePreferenceFragment;
import app.ui.BaseToolbarActivity;

import com.hondamaster.pro.R;

public class VoiceAssistantActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_voice_assistant;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new VoiceAssistantFragment()).commit();
        }
    }

    public static class VoiceAssistantFragment extends BasePreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_voice_assistant);

            PrefStore.getInstance(this.getActivity());
            bindSwitchPreference("voice_assist", false, true);
            bindSwitchPreference("voice_assist_show_tips", false, true);

        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            switch (preference.getKey()) {
                case "voice_assist_cmd":    // 查看中控语音助手口令表
                    // The dialog can be cancelled, and its single confirm button only dismisses
                    // it. Html.fromHtml turns tags in the string resource into styled text.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setTitle(R.string.voice_assist_cmd_title)
                            .setMessage(Html.fromHtml(getString(R.string.voice_assist_cmd_message)));
                    builder.create().show();
                    break;
            }
            // The base implementation still sees every click, including the command item. Its
            // return value decides whether the click counts as handled.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
