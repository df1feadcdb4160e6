/*
 * Shows three promotion actions as plain preferences and chooses what a tap does from the item's
 * title resource. Entering a code opens a text dialog whose Activate button hands the field to
 * ActiveCodeInputListener. The two other items show a loading dialog and start a request, each
 * with its own callback that receives the fragment and that dialog. The activity only provides the
 * layout and adds PromotionFragment once, on first creation.
 */
package cn.norlelin.hondamaster.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import app.prefs.AppHelper;
import app.ui.ActiveCodeInputListener;
import app.ui.BaseToolbarActivity;
import app.ui.PromotionMyCodeCallback;
import app.ui.PromotionRuleCallback;

import com.hondamaster.pro.R;

public class PromotionActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_more_feature;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // already added, so adding it here would duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new PromotionFragment()).commit();
        }
    }

    /**
     * Promotion page: the rules and the user's own code come from the server as HTML; a code
     * received from someone else is entered here and activated.
     */
    public static class PromotionFragment extends PreferenceFragment {
        /** Promotion type of the code to generate. */
        public static int type;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            screen.addPreference(newItem(R.string.promotion_rule_title));
            screen.addPreference(newItem(R.string.promotion_my_code_title));
            screen.addPreference(newItem(R.string.input_active_code));
            setPreferenceScreen(screen);
        }

        /**
         * The title resource is also the item's identity, because onItemClick compares it to
         * decide what to do, so each item needs a distinct title.
         */
        private Preference newItem(int titleResId) {
            Preference preference = new Preference(getActivity());
            preference.setTitle(titleResId);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onItemClick(titleResId);
                    return true;
                }
            });
            return preference;
        }

        private void onItemClick(int titleResId) {
            // Handled first and returned early, so no progress dialog is created for code entry;
            // the Cancel button has a null listener, which just closes the dialog.
            if (titleResId == R.string.input_active_code) {
                EditText input = new EditText(getActivity());
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.input_active_code)
                        .setView(input)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.active, new ActiveCodeInputListener(this, input))
                        .show();
                return;
            }
            // Created before the request and passed to the callback below, which is given both the
            // fragment and this dialog.
            ProgressDialog progressDialog = AppHelper.createProgressDialog(getActivity(), getActivity().getString(R.string.loading));
            d.d.a.j.c.e_2 request;
            // Any title other than the rules one falls to the else branch and becomes the own-code
            // request; the rules URL is built with buildTimedUrl and the own-code URL with
            // buildKeyAgentUrl.
            if (titleResId == R.string.promotion_rule_title) {
                request = new d.d.a.j.a_2<String>(AppHelper.buildTimedUrl("vehicle-tool.example/promotion3/rule"));
                request.e = this;
                request.a(new PromotionRuleCallback(this, progressDialog));
            } else {
                request = new d.d.a.j.a_2<String>(AppHelper.buildKeyAgentUrl("vehicle-tool.example/promotion3/my_code"));
                request.e = this;
                request.a(new PromotionMyCodeCallback(this, progressDialog));
            }
        }
    }
}
