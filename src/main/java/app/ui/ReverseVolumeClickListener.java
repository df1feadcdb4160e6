/*
 * Writes the level given at construction under "reverse_gear_decrease_volume_level" on any dialog
 * click, replacing what ReverseVolumeSeekListener stored there.
 */
package app.ui;

import android.content.DialogInterface;

import cn.norlelin.hondamaster.activity.AdvancedSettingsActivity;

public class ReverseVolumeClickListener implements DialogInterface.OnClickListener {

    public final AdvancedSettingsActivity.AdvancedSettingsFragment fragment;
    public final int level;

    public ReverseVolumeClickListener(AdvancedSettingsActivity.AdvancedSettingsFragment fragment, int level) {
        this.fragment = fragment;
        this.level = level;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, so every button commits the same level.
        fragment.settings.putInt("reverse_gear_decrease_volume_level", level);
    }
}
