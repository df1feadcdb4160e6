/*
 * Drives a three-tab startup video screen: a settings tab, an online list and a downloaded list,
 * which share the single frameLayout container. On creation it queues a root shell command that
 * makes sure the startup video directory exists, then opens on the settings tab. Each tab click
 * recolours all three buttons, so only the clicked one keeps the orange highlight. It then
 * replaces the container's fragment with a new instance, so no tab keeps its state when you switch
 * away from it.
 */
package cn.norlelin.hondamaster.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.storage.paths.StoragePaths;
import app.ui.BaseToolbarActivity;
import app.ui.ListViewFragment;
import app.ui.StartupVideoSettingsFragment;
import app.ui.VideoListFragment;
import app.util.AppUtils;

import com.hondamaster.pro.R;

import java.util.ArrayList;

public class StartupVideoActivity extends BaseToolbarActivity {

    /**
     * The three tab buttons. A button's background colour is the only record of which tab is
     * selected.
     */
    public Button settingsButton, onlineButton, downloadedButton;

    @Override
    public int layoutResId() {
        return R.layout.activity_startup_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posting to the main looper delays the root command until a later main-thread message,
        // after onCreate has finished. It still runs on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> cmds = new ArrayList<>();
                // The existence test makes the command do nothing when the directory is already
                // there. mkdir -p also creates any missing parent directories.
                cmds.add("if [ ! -e " + StoragePaths.startupVideoDir + " ]; then mkdir -p " + StoragePaths.startupVideoDir + "; fi");
                AppUtils.runRootCommands(cmds);
            }

        });

        settingsButton = findViewById(R.id.startup_video_settings);
        onlineButton = findViewById(R.id.startup_video_online);
        downloadedButton = findViewById(R.id.startup_video_downloaded);

        // This matches what the settings click handler does. The replace runs on every onCreate,
        // including recreation from saved state, so the screen always reopens on the settings tab.
        settingsButton.setBackgroundColor(getResources().getColor(R.color.md_orange_900));
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, new StartupVideoSettingsFragment()).commit();

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three handlers follow the same pattern. Adding a tab or changing the
                // highlight colour means editing every handler.
                settingsButton.setBackgroundColor(getResources().getColor(R.color.md_orange_900));
                onlineButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                downloadedButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, new StartupVideoSettingsFragment()).commit();

            }
        });

        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                onlineButton.setBackgroundColor(getResources().getColor(R.color.md_orange_900));
                downloadedButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                // The online tab shows a VideoListFragment in the shared container.
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, new VideoListFragment()).commit();

            }
        });

        downloadedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                onlineButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                downloadedButton.setBackgroundColor(getResources().getColor(R.color.md_orange_900));
                // The downloaded tab shows a ListViewFragment in the same container.
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, new ListViewFragment()).commit();

            }
        });

    }
}
