/*
 * Item click handler of a key function list on the remap screen. It saves the chosen option under
 * "key_func_" plus the function index, reloads the remapper's keys from settings, updates the
 * preference title and summary, sets the fragment's cancelRequested flag, and dismisses the
 * dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.ArrayAdapter;

import cn.norlelin.hondamaster.activity.RemapKeyActivity;

public class RemapKeyItemListener implements DialogInterface.OnClickListener {
    public final Preference preference;
    public final int keyCode;
    public final int funcIndex;
    public final boolean leftSide;
    public final ArrayAdapter adapter;
    public final RemapKeyActivity.RemapKeyFragment owner;

    public RemapKeyItemListener(RemapKeyActivity.RemapKeyFragment owner,
                                ArrayAdapter adapter,
                                boolean leftSide,
                                int funcIndex,
                                int keyCode,
                                Preference preference) {
        this.owner = owner;
        this.adapter = adapter;
        this.leftSide = leftSide;
        this.funcIndex = funcIndex;
        this.keyCode = keyCode;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RemapKeyActivity.RemapKeyFragment.KeyOption keyOption = (RemapKeyActivity.RemapKeyFragment.KeyOption) adapter.getItem(which);
        // The stored value is the key code, option id, option label and side letter joined by "|",
        // with "L" when leftSide is true and "S" otherwise; for example, key code 24, id 3, label
        // Mute and index 2 on the left side store "24|3|Mute|L" under "key_func_2".
        if (leftSide) {
            owner.settings.saveString("key_func_" + funcIndex,
                    keyCode + "|" + keyOption.id + "|" + keyOption.label + "|L");
        } else {
            owner.settings.saveString("key_func_" + funcIndex,
                    keyCode + "|" + keyOption.id + "|" + keyOption.label + "|S");
        }
        // Reloading before setTitle lets getKeyLabel read the value that was just saved.
        owner.keyRemapper.loadKeysFromSettings();
        //刷新显示
        preference.setTitle(owner.keyRemapper.getKeyLabel(funcIndex));
        preference.setSummary(keyOption.label);
        owner.cancelRequested = true;
        dialog.dismiss();
    }
}
