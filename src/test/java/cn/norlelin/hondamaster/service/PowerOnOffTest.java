/*
 * Covers what MainService does at power on and off: starting chosen apps after the disclaimer is
 * hidden, force-stopping apps at power off, and playing the startup video through
 * VideoPlayerManager. setUp resets the player singleton, gives the media player shadow media info
 * for every source and empties the startup video folder; tearDown removes the USB copy and stops
 * the meter. The settings screens are driven as a user would and must refuse with the privilege
 * dialog. The test then stores the preferences directly and sends the power and video broadcasts.
 */
package cn.norlelin.hondamaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Hosts.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.adapter.DownloadCallback;
import app.adapter.DownloadClickListener;
import app.adapter.OnlineVideoAdapter;
import app.core.main.prefs.VideoSurfaceListener;
import app.core.main.prefs.VideoTimerTask;
import app.prefs.AppHelper;
import app.prefs.PrefStore;
import app.prefs.VideoPlayerManager;
import app.storage.paths.StoragePaths;
import app.util.AppUtils;
import cn.norlelin.hondamaster.activity.StartupVideoActivity;
import cn.norlelin.hondamaster.activity.StartupVideoLocalActivity;
import cn.norlelin.hondamaster.bean.VideoOnlineItem;
import com.hondamaster.pro.R;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;

/** Auto-start / force-stop at power on/off, startup video; the random video pick. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class PowerOnOffTest {
    private static final String P = "cn.norlelin.hondamaster.pro.";
    private static final String HMI = "com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_";
    private static final String PKG = "com.example.tinyapp";
    /**
     * A sample video copied into the folders the screens list; its length is compared after the
     * download.
     */
    private static final File VIDEO = new File("stubs/server-data/video/intro.mp4");
    /** A USB drive folder the local video list scans. */
    private static final File USB = new File("/mnt/usb6");
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(StoragePaths.startupVideoDir);
    private PrefStore prefs;

    @Before
    public void setUp() throws Exception {
        Hosts.start();
        // The player singleton is cleared so each test's service builds its own.
        VideoPlayerManager.instance = null;
        prefs = PrefStore.getInstance(app);
        prefs.putBoolean("auto_fix_audio_volume", false);
        // Robolectric's ShadowMediaPlayer needs media info for a data source before it can prepare
        // or start; an empty info serves for every file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        AppUtils.deleteDirectory(dir);
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // The USB folder can only be removed once it is empty, so the copied file goes first.
        new File(USB, "intro.mp4").delete();
        USB.delete();
        if (Hosts.services.containsKey(MeterService.class.getName())) {
            ((MeterService) Hosts.services.get(MeterService.class.getName()).get()).running = false;
        }
        Hosts.stop();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainService startService() throws Exception {
        Hosts.runStartedServices();
        return (MainService) Hosts.services.get(MainService.class.getName()).get();
    }

    /**
     * Checks that the latest dialog shows the no-privilege message, then dismisses it before the
     * next step.
     */
    private static void assertPrivilegeDialog(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_no_privilege_none_main), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    /** The video the player was handed, or null when nothing is shown. */
    private static String playing(MainService service) {
        VideoPlayerManager player = service.startupVideoPlayer;
        // A player with no dialog counts as nothing shown; otherwise the file comes from the
        // surface listener the player installed.
        return player == null || player.dialog == null ? null
                : ((VideoSurfaceListener) player.textureView.getSurfaceTextureListener()).file;
    }

    @Test
    public void autoStartAtPowerOnAndForceStopAtPowerOff() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher entry makes the package startable through its main activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // The lists as the (gated) auto-start screen stores them; a name that is no package is skipped,
        // and so is an app uninstalled since it was chosen
        prefs.putString2("auto_start_app", "com.example.gone|" + PKG);
        // Zero delay, so the app starts as soon as the disclaimer is hidden.
        prefs.putInt("auto_start_app_delay", 0);
        prefs.putString2("prevent_auto_start_app", PKG + "|x;touch /tmp/pwned|");
        startService();

        send(P + "ACTION_HIDE_DISCLAIMER");
        // One-element array: the lambda cannot assign a local, so the matching intent is stored
        // here.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each poll takes the next started activity and keeps it only if it belongs to PKG,
            // skipping others started meanwhile.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && PKG.equals(next.getComponent().getPackageName())) {
                started[0] = next;
            }
            return started[0] != null;
        });

        // only the commands run at power off
        int before = Hosts.rootShell().length();
        send(HMI + "STOP");
        // The regex removes every line not starting with am force-stop, so exactly one force-stop,
        // for PKG, must have run at power off.
        assertEquals("am force-stop " + PKG + "\n", Hosts.rootShell().substring(before).replaceAll("(?m)^(?!am force-stop).*\n", ""));
    }

    @Test
    public void startupVideoChosenDownloadedAndPlayedAtPowerOn() throws Exception {
        Activity activity = Robolectric.buildActivity(StartupVideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the screen creates the startup video folder through the root shell.
        assertTrue(Hosts.rootShell().contains("mkdir -p " + StoragePaths.startupVideoDir));

        // Settings: the play switch refuses without an activation; "choose local video" opens the local list
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frameLayout);
        // Item 0 is the play switch, which shows the privilege dialog and stays off; item 3 opens
        // the local video list.
        settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
        assertPrivilegeDialog(activity);
        assertFalse(prefs.getBoolean("play_startup_video", false));
        settings.getPreferenceScreen().onItemClick(null, null, 3, 0);
        Intent local = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartupVideoLocalActivity.class.getName(), local.getComponent().getClassName());

        // Local list: a video on a USB drive; "use" refuses without an activation
        assertTrue(USB.isDirectory() || USB.mkdirs());
        // One video on the USB folder, so the local list must hold exactly one entry.
        Files.copy(VIDEO.toPath(), new File(USB, "intro.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Activity localActivity = Robolectric.buildActivity(StartupVideoLocalActivity.class, local).setup().get();
        ListView localList = localActivity.findViewById(R.id.list_view);
        waitFor(() -> localList.getAdapter() != null);
        assertEquals(1, localList.getAdapter().getCount());
        localList.getAdapter().getView(0, null, localList).findViewById(R.id.using).performClick();
        assertPrivilegeDialog(localActivity);

        // Online list from the server; download refuses, then the download behind the check
        activity.findViewById(R.id.startup_video_online).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView online = activity.findViewById(R.id.list_view);
        waitFor(() -> online.getAdapter() != null);
        assertEquals(1, online.getAdapter().getCount());
        Button download = online.getAdapter().getView(0, null, online).findViewById(R.id.download);
        download.performClick();
        assertPrivilegeDialog(activity);
        VideoOnlineItem item = (VideoOnlineItem) online.getAdapter().getItem(0);
        // With the button refused, the download is started by hand with a DownloadCallback holding
        // the list's click listener, the target folder, the video name and a progress dialog.
        // buildKeyUrl adds the key parameter the server request is checked for.
        new d.d.a.j.a_2<File>(AppHelper.buildKeyUrl("cdn.startup-media.example/video/download/" + item.getVideo_url()))
                .a(new DownloadCallback(new DownloadClickListener((OnlineVideoAdapter) online.getAdapter(), item, download),
                        StoragePaths.startupVideoDir, item.getVideo_name(), new ProgressDialog(activity)));
        // The finish toast, the button's has-downloaded text and a file of the sample's length
        // together show that the download completed.
        waitFor(() -> activity.getString(R.string.download_finish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.has_downloaded), download.getText().toString());
        assertTrue(Hosts.server.requests.toString().contains("GET cdn.startup-media.example/video/download/intro.mp4?key="));
        File downloaded = new File(dir, "intro.mp4");
        assertEquals(VIDEO.length(), downloaded.length());

        // Downloaded list: the download is listed; preview refuses without an activation
        activity.findViewById(R.id.startup_video_downloaded).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView mine = activity.findViewById(R.id.list_view);
        waitFor(() -> mine.getAdapter() != null);
        // The downloaded list shows the file by name, and its preview button is refused too.
        assertEquals("intro.mp4", ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.title)).getText().toString());
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.preview).performClick();
        assertPrivilegeDialog(activity);

        // Behind the checks: the video in use and the play switch on, as "use" and the switch store them
        AppUtils.copyFile(downloaded.getPath(), StoragePaths.startupVideoPath);
        prefs.putBoolean("play_startup_video", true);
        MainService service = startService();
        send(HMI + "START");
        // At START the service plays the file in use, in a dialog that is showing.
        assertEquals(StoragePaths.startupVideoPath, playing(service));
        Dialog dialog = service.startupVideoPlayer.dialog;
        assertTrue(dialog.isShowing());
        // The surface is handed to the listener directly, which makes the player set its data
        // source and start.
        service.startupVideoPlayer.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 800, 480);
        ShadowMediaPlayer player = shadowOf(service.startupVideoPlayer.mediaPlayer);
        assertEquals(DataSource.toDataSource(StoragePaths.startupVideoPath), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        send(P + "ACTION_STOP_STARTUP_VIDEO");
        // Stopping drops the player's dialog reference and closes the dialog itself.
        assertNull(service.startupVideoPlayer.dialog);
        assertFalse(dialog.isShowing());

        // The max-time timer of a stopped video leaves the next video alone; the next one's own timer ends it
        prefs.putInt("play_startup_video_max_time", 2);
        send(P + "ACTION_PLAY_STARTUP_VIDEO");
        // The task is built for the player as it stands during the second play; after a stop and a
        // third play, running it leaves the third video playing.
        VideoTimerTask stale = new VideoTimerTask(service.startupVideoPlayer);
        send(P + "ACTION_STOP_STARTUP_VIDEO");
        send(P + "ACTION_PLAY_STARTUP_VIDEO");
        stale.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StoragePaths.startupVideoPath, playing(service));
        // The third video's own timer ends it, so playing() turns null.
        waitFor(() -> playing(service) == null);
    }

    /** Random on: another video of the folder than the one in use; none: the one in use; no file: nothing shown. */
    @Test
    public void randomPickSkipsVideoInUseAndFallsBack() throws Exception {
        File other = new File(dir, "clip.mp4");
        Files.copy(VIDEO.toPath(), other.toPath());
        Files.copy(VIDEO.toPath(), new File(StoragePaths.startupVideoPath).toPath());
        prefs.putBoolean("play_startup_video_random", true);
        MainService service = startService();
        // Five runs: with two files and one in use, the random pick must choose clip.mp4 every
        // time.
        for (int i = 0; i < 5; i++) {
            send(P + "ACTION_PLAY_STARTUP_VIDEO");
            assertEquals(other.getAbsolutePath(), playing(service));
            send(P + "ACTION_STOP_STARTUP_VIDEO");
        }
        other.delete();
        // With clip.mp4 gone only the video in use is left, and it is played.
        send(P + "ACTION_PLAY_STARTUP_VIDEO");
        assertEquals(StoragePaths.startupVideoPath, playing(service));
        send(P + "ACTION_STOP_STARTUP_VIDEO");
        new File(StoragePaths.startupVideoPath).delete();
        // No file at all means no dialog, so playing() returns null.
        send(P + "ACTION_PLAY_STARTUP_VIDEO");
        assertNull(playing(service));
    }
}
