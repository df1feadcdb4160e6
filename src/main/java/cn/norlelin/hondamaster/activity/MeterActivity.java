/*
 * Meter settings screen: the activity adds MeterPreferenceFragment on first creation. The fragment
 * loads pref_meter, shows two integer settings from PrefStore as list preferences, and writes
 * changes back. Four entries open the navi, image, speed and screen-cast activities. A delay entry
 * opens a seek-bar dialog, and a help entry shows an HTML tip. Both list changes are refused with
 * a privilege dialog unless the "screen_cast" feature is allowed, and a text-colour change is
 * stored and then broadcast.
 */
package cn.norlelin.hondamaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.prefs.PrefStore;
import app.ui.BaseToolbarActivity;
import app.ui.MeterInitDelayClickListener;
import app.ui.MeterInitDelaySeekListener;
import app.util.AppUtils;

import com.hondamaster.pro.R;

/**
 * \u4eea\u8868\u76d8\u8bbe\u7f6e
 */
public class MeterActivity extends BaseToolbarActivity {
    @Override
    public int layoutResId() {
        return R.layout.activity_meter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new MeterPreferenceFragment()).commit();
        }
    }

    /**
     * \u4eea\u8868\u76d8\u8bbe\u7f6e\u9875\u9762
     */
    public static class MeterPreferenceFragment extends PreferenceFragment {
        /**
         * Set in onCreate after the XML is loaded; the listeners below and onPreferenceTreeClick
         * read and write through it.
         */
        public PrefStore settings;

        @SuppressWarnings("deprecation")
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Only the delay entry is handled here; every click, handled or not, still reaches
            // super.onPreferenceTreeClick afterwards.
            switch (preference.getKey()) {
                case "custom_meter_init_delay_setting":
                    // The stored delay defaults to 5 when unset. The seek bar runs from 0 to 10
                    // and starts at that value, with the large centred text showing the same
                    // number.
                    int delay = settings.getInt("custom_meter_init_delay", 5);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.custom_meter_init_delay_title);
                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    TextView textView = new TextView(getActivity());
                    textView.setPadding(10, 10, 10, 10);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextSize(32);
                    textView.setText(delay + "");
                    SeekBar seekBar = new SeekBar(getActivity());
                    seekBar.setMax(10);
                    seekBar.setProgress(delay);
                    // MeterInitDelaySeekListener gets both this fragment and the TextView shown
                    // above the bar.
                    seekBar.setOnSeekBarChangeListener(new MeterInitDelaySeekListener(this, textView));
                    layout.addView(textView);
                    layout.addView(seekBar);
                    builder.setView(layout);
                    // Confirm has no listener and only closes the dialog. Cancel gets
                    // MeterInitDelayClickListener, built with the delay read before the dialog
                    // opened.
                    builder.setPositiveButton(R.string.confirm, null);
                    builder.setNegativeButton(R.string.cancel, new MeterInitDelayClickListener(this, delay));
                    builder.create().show();
                    break;
                default:
                    break;
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be loaded before any findPreference call. Each lookup below expects
            // its key in pref_meter, or the following call throws.
            addPreferencesFromResource(R.xml.pref_meter);
            settings = PrefStore.getInstance(getActivity());
            // custom navi
            Preference customNaviSetting = findPreference("custom_meter_navi");
            // Each launcher starts its activity and returns true to mark the click as handled.
            customNaviSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), MeterNaviActivity.class));
                    return true;
                }
            });
            // custom image
            Preference customImageSetting = findPreference("custom_meter_image");
            customImageSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), MeterImageActivity.class));
                    return true;
                }
            });
            // custom speed
            Preference customSpeedSetting = findPreference("custom_meter_speed");
            customSpeedSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), MeterSpeedActivity.class));
                    return true;
                }
            });
            // screen cast
            Preference screenCastSetting = findPreference("custom_meter_screen_cast");
            screenCastSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().startActivity(new Intent(getActivity(), MeterScreenCastActivity.class));
                    return true;
                }
            });
            // custom meter init
            final ListPreference meterInitSetting = (ListPreference) findPreference("custom_meter_init");
            // The list shows the int stored in PrefStore as a string; with nothing stored, it is
            // set to "-1".
            meterInitSetting.setValue(String.valueOf(settings.getInt("custom_meter_init", -1)));
            meterInitSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Returning false rejects the change, so the list keeps its previous value;
                    // this list is gated by the "screen_cast" feature, as is the text-colour list.
                    if (!AppUtils.isFeatureAllowed("screen_cast")) {
                        AppUtils.showPrivilegeDialog(getActivity());
                        return false;
                    }
                    // The int is stored first, then values 0 to 3 each switch one matching boolean
                    // on. For example, 2 stores custom_meter_init as 2 and sets custom_meter_speed
                    // to true. Other booleans are left as they are, and values outside 0 to 3
                    // store only the int.
                    int value = Integer.parseInt(String.valueOf(o));
                    settings.putInt("custom_meter_init", value);
                    if (value == 0) {
                        settings.putBoolean("custom_meter_navi", true);
                    } else if (value == 1) {
                        settings.putBoolean("custom_meter_image", true);
                    } else if (value == 2) {
                        settings.putBoolean("custom_meter_speed", true);
                    } else if (value == 3) {
                        settings.putBoolean("screen_cast", true);
                    }
                    return true;
                }
            });
            // custom meter text color
            final ListPreference meterTextColorSetting = (ListPreference) findPreference("custom_meter_text_color");
            // Defaults to 0 when nothing is stored.
            meterTextColorSetting.setValue(String.valueOf(settings.getInt("custom_meter_text_color", 0)));
            meterTextColorSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (!AppUtils.isFeatureAllowed("screen_cast")) {
                        AppUtils.showPrivilegeDialog(getActivity());
                        return false;
                    }
                    // Saving before the broadcast means anything reacting to the text-colour
                    // action can already read the new value from PrefStore.
                    settings.putInt("custom_meter_text_color", Integer.parseInt(String.valueOf(o)));
                    getActivity().sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_TEXT_COLOR_UPDATE"));
                    return true;
                }
            });
            Preference viewHelpSetting = findPreference("view_help");
            viewHelpSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The help text is an HTML string resource rendered with Html.fromHtml; the
                    // dialog is cancelable, and confirm just dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle(R.string.custom_meter_view_help);
                    builder.setMessage(Html.fromHtml(getString(R.string.custom_meter_tips)));
                    builder.create().show();
                    return true;
                }
            });

        }

    }

}
