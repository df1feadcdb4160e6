/*
 * Dialog button handler on the navigation settings page that stores the level fixed at
 * construction under "navi_decrease_volume_level", the same key the seek bar listener writes while
 * the bar moves.
 */
package app.ui;

import android.content.DialogInterface;

import cn.norlelin.hondamaster.activity.NavigationActivity;

public class VolumeConfirmListener implements DialogInterface.OnClickListener {

    public final NavigationActivity.NavigationFragment owner;
    public final int level;

    public VolumeConfirmListener(NavigationActivity.NavigationFragment fragment, int level) {
        this.owner = fragment;
        this.level = level;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.settings.putInt("navi_decrease_volume_level", level);
    }
}
