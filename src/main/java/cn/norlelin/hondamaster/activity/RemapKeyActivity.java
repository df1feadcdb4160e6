/*
 * Lets the user bind hardware keys to built-in commands or launchable apps. The fragment lists one
 * entry per saved binding plus a free "+" entry. Tapping an entry turns on remapping in
 * RemapKeyManager, and a handler poll every 200 ms then waits until a key code appears in
 * selectedIndex. The code and its side are offered a list of commands and installed launcher apps,
 * and RemapKeyItemListener receives the choice. When the free entry gets filled, a new free entry
 * is appended after it.
 */
package cn.norlelin.hondamaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import app.prefs.PrefStore;
import app.prefs.RemapKeyManager;
import app.ui.BaseToolbarActivity;
import app.ui.KeyMapDismissListener;
import app.ui.RemapKeyItemListener;

import com.hondamaster.pro.R;

public class RemapKeyActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_more_feature;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, where the fragment manager restores the fragment that was already
        // added.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new RemapKeyFragment()).commit();
        }
    }

    /**
     * One entry per saved remap ("key_func_N") plus one free entry. Tapping an entry waits for a key
     * press reported by the key hook, then offers the functions and apps the key can start.
     */
    public static class RemapKeyFragment extends PreferenceFragment {
        /** The functions MainServiceStub runs for a "key:" command. */
        private static final String[][] KEY_FUNCTIONS = {
                {"key:open_voice_assistant", "Voice assistant"},
                {"key:open_phone_voice_assistant", "Phone voice assistant"},
                {"key:toggle_rear_camera", "Rear camera on/off"},
                {"key:toggle_engine_sound", "Engine sound on/off"},
                {"key:next_custom_meter", "Next custom meter"},
                {"key:stop_custom_meter", "Stop custom meter"},
                {"key:optimize", "Optimize"},
                {"key:screen_saver", "Screen saver"},
                {"key:reboot_system", "Reboot system"},
        };

        /**
         * Shared RemapKeyManager; the wait poll reads its selectedIndex as the key code and its
         * changed flag as the key's side.
         */
        public RemapKeyManager keyRemapper;
        public PrefStore settings;
        /** Set once a key has been remapped; stops the wait for a key press. */
        public boolean cancelRequested;
        private final Handler handler = new Handler();

        /** A choice in the function list: the command or package to run and its label. */
        public static class KeyOption {
            /**
             * Either a "key:" command or a launcher app's package name.
             */
            public final String id;
            public final String label;

            public KeyOption(String id, String label) {
                this.id = id;
                this.label = label;
            }

            @Override
            public String toString() {
                return label;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            settings = PrefStore.getInstance(getActivity());
            keyRemapper = RemapKeyManager.getInstance(getActivity());
            // Loaded before any entry is built, since addSlot takes each title from getKeyLabel.
            keyRemapper.loadKeysFromSettings();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            setPreferenceScreen(screen);
            int funcIndex = 0;
            String entry;
            // Slots are read in order from key_func_0 until the first empty one, so a gap ends the
            // list; with key_func_0 and key_func_1 set and key_func_2 empty, entries 0 and 1 are
            // built and slot 2 becomes the free entry.
            while (!(entry = settings.getString("key_func_" + funcIndex, "")).isEmpty()) {
                // The summary is the second-to-last "|"-separated field; for "a|b|c" that is "b".
                String[] parts = entry.split("\\|");
                addSlot(screen, funcIndex++).setSummary(parts[parts.length - 2]);
            }
            addSlot(screen, funcIndex);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Turns remapping off whenever the screen leaves the foreground; the wait poll also
            // gives up once remapEnabled reads false.
            keyRemapper.setRemapEnabled(false);
        }

        /** Adds the entry of slot funcIndex; a free slot is titled "+". */
        private Preference addSlot(final PreferenceScreen screen, final int funcIndex) {
            final Preference preference = new Preference(getActivity());
            String label = keyRemapper.getKeyLabel(funcIndex);
            // The returned preference lets onCreate set a summary on saved slots.
            preference.setTitle(label.isEmpty() ? "+" : label);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    waitForKey(screen, funcIndex, preference);
                    return true;
                }
            });
            screen.addPreference(preference);
            return preference;
        }

        /** Shows the wait dialog and polls the key hook's report until a key is pressed or the wait is cancelled. */
        private void waitForKey(final PreferenceScreen screen, final int funcIndex, final Preference preference) {
            // selectedIndex 0 means no key yet, so it is cleared before remapping is enabled; a
            // code left from an earlier wait would otherwise end this wait at once.
            keyRemapper.selectedIndex = 0;
            keyRemapper.changed = false;
            keyRemapper.setRemapEnabled(true);
            // Cleared so that a cancel from an earlier wait does not stop this poll.
            cancelRequested = false;
            final AlertDialog waitDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.waiting)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new KeyMapDismissListener(this))
                    .show();
            // The handler was created with the fragment, so the poll runs on that thread and can
            // show dialogs; each run reschedules itself 200 ms later until a key arrives.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stops polling on cancel, when remapping has been turned off (as in onPause),
                    // or once the fragment is detached and getActivity() returns null.
                    if (cancelRequested || !keyRemapper.remapEnabled || getActivity() == null) {
                        return;
                    }
                    if (keyRemapper.selectedIndex == 0) {
                        handler.postDelayed(this, 200);
                        return;
                    }
                    // Captured before the wait dialog is dismissed, then handed on to showOptions.
                    int keyCode = keyRemapper.selectedIndex;
                    boolean leftSide = keyRemapper.changed;
                    // Reuses the Cancel button's listener so the wait dialog closes the same way a
                    // cancel would, before the options appear.
                    new KeyMapDismissListener(RemapKeyFragment.this).onClick(waitDialog, 0);
                    showOptions(screen, funcIndex, keyCode, leftSide, preference);
                }
            });
        }

        /** Lists the functions and the launchable apps; the choice is saved by RemapKeyItemListener. */
        private void showOptions(final PreferenceScreen screen, final int funcIndex, int keyCode, boolean leftSide, Preference preference) {
            // ArrayAdapter shows each KeyOption through toString(), i.e. its label; built-in
            // commands come first, then every activity that answers MAIN with the LAUNCHER
            // category.
            ArrayAdapter<KeyOption> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            for (String[] function : KEY_FUNCTIONS) {
                adapter.add(new KeyOption(function[0], function[1]));
            }
            PackageManager pm = getActivity().getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // An app with several launcher activities appears once per activity, each entry with
            // the same package name as its id.
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                adapter.add(new KeyOption(info.activityInfo.packageName, info.loadLabel(pm).toString()));
            }
            // The title is the platform name of the pressed key, for example KEYCODE_VOLUME_UP for
            // code 24.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(KeyEvent.keyCodeToString(keyCode))
                    .setAdapter(adapter, new RemapKeyItemListener(this, adapter, leftSide, funcIndex, keyCode, preference))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // the free slot was used: offer the next one
                    if (funcIndex == screen.getPreferenceCount() - 1 && !settings.getString("key_func_" + funcIndex, "").isEmpty()) {
                        addSlot(screen, funcIndex + 1);
                    }
                }
            });
            dialog.show();
        }
    }
}
