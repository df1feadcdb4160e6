/*
 * Dialog button handler on the key remap screen that turns remapping off, resets the selected
 * index to 0 and the changed flag to false, then dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import cn.norlelin.hondamaster.activity.RemapKeyActivity;

public class KeyMapDismissListener implements DialogInterface.OnClickListener {

    public final RemapKeyActivity.RemapKeyFragment owner;

    public KeyMapDismissListener(RemapKeyActivity.RemapKeyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.keyRemapper.setRemapEnabled(false);
        owner.keyRemapper.selectedIndex = 0;
        owner.keyRemapper.changed = false;
        dialog.dismiss();
    }
}
