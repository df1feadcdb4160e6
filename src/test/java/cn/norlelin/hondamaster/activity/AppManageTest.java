/*
 * Exercises the app install screens: AppInstallActivity's local tab, which scans a USB folder for
 * APKs, its online tab, filled from the server list, and the uninstall entry in
 * MoreFeatureActivity. With no activation, install buttons show the no-privilege dialog. The tests
 * then call AppUtils.installApk or downloadApp directly and judge success by the pm install line
 * recorded in Hosts.rootShell(). install() registers PKG with the shadow package manager so that
 * rows can compare versions. Hosts is started and stopped around every test, and the copied APK
 * and the USB folder are deleted afterwards.
 */
package cn.norlelin.hondamaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Hosts.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import cn.norlelin.hondamaster.bean.AppLocalItem;
import com.hondamaster.pro.R;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;
import standin.ServerStandIn;

/** Local APK install, online apps, uninstall; the version compare and the empty/failed lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class AppManageTest {
    private static final String PKG = "com.example.tinyapp";
    /**
     * One small APK serves as both the file copied to the USB folder and the file the server sends
     * for the online download.
     */
    private static final File APK = new File("stubs/server-data/app/tinyapp.apk");
    /** A USB drive folder the local list scans. */
    private static final File USB = new File("/mnt/usb6");
    /**
     * Set by openInstall or by the test itself; install() and assertPrivilegeDialog read it, so an
     * activity must be built before either is called.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Hosts.start();
    }

    @After
    public void tearDown() {
        // The file is deleted before its folder, because File.delete does not remove a directory
        // that still has entries.
        new File(USB, "tinyapp.apk").delete();
        USB.delete();
        Hosts.stop();
    }

    /**
     * With local true it clicks the local tab and runs the main looper so the scan starts; with
     * false it stays on the tab the activity opens with, which the tests use as the online list.
     */
    private ListView openInstall(boolean local) throws InterruptedException {
        activity = Robolectric.buildActivity(AppInstallActivity.class).setup().get();
        if (local) {
            activity.findViewById(R.id.app_install_local).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = activity.findViewById(R.id.list_view);
        // The wait ends on an adapter or on any toast, so a failed load returns too, possibly with
        // a list that has no adapter.
        waitFor(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);
        return list;
    }

    /** Installs PKG at the given version code, as the head unit's package manager lists it. */
    private void install(long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // The row compares this version code with the one it lists.
        info.setLongVersionCode(version);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void assertPrivilegeDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_no_privilege_none_main), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void localApkListedAndInstalledByRootShell() throws Exception {
        // mkdirs is tried only when the folder is missing, and the assert fails if it cannot be
        // made.
        assertTrue(USB.isDirectory() || USB.mkdirs());
        File apk = new File(USB, "tinyapp.apk");
        // REPLACE_EXISTING lets a copy left over from an earlier run be overwritten.
        Files.copy(APK.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ListView list = openInstall(true);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tiny App", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Without an activation the install button refuses
        row.findViewById(R.id.install).performClick();
        assertPrivilegeDialog();
        // Behind the check: the install the button hands the path to
        AppUtils.installApk(activity, apk.getAbsolutePath());
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The wait needs both the exact quoted path with pm's -r and -d flags, which allow
        // replacing and downgrading an installed package, and the progress dialog closed.
        waitFor(() -> Hosts.rootShell().contains("pm install -r -d '" + apk.getAbsolutePath() + "'") && !progress.isShowing());
        // The head unit's package manager took it: the progress closed and no failure was shown
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());

        // The same version installed without a launcher activity: "launch" has nothing to start
        install(((AppLocalItem) list.getAdapter().getItem(0)).getVersionCode());
        list.getAdapter().getView(0, null, list).findViewById(R.id.install).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The online tab chosen while the local scan still runs: the scan ends quietly and its loading dialog closes. */
    @Test
    public void localScanOutlivesItsTab() throws Exception {
        // Tasks sent to AsyncTask's executor are collected instead of run, so the local scan stays
        // pending while the tabs are switched.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity = Robolectric.buildActivity(AppInstallActivity.class).setup().get();
        activity.findViewById(R.id.app_install_local).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.app_install_online).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The held scans run only after the online tab is shown, so they finish for a tab that is
        // no longer the current one.
        for (Runnable task : tasks) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog left showing and no toast means the late scan neither kept its loading dialog
        // open nor reported anything.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void onlineAppListedDownloadedAndInstalled() throws Exception {
        ListView list = openInstall(false);
        // The first request the server recorded is the list fetch, a GET with a t parameter.
        assertTrue(Hosts.server.requests.get(0).toString().startsWith("GET service.example/app/list/?t="));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tiny App", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.install).performClick();
        assertPrivilegeDialog();
        // Behind the check: the download the button starts for the row's app_url
        AppUtils.downloadApp(activity, "tinyapp.apk");
        // The test expects downloadApp to save into the public Downloads folder under the given
        // file name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tinyapp.apk");
        waitFor(() -> Hosts.rootShell().contains("pm install -r -d '" + saved.getAbsolutePath() + "'"));
        assertTrue(Hosts.server.requests.toString().contains("GET download.example/app/download/tinyapp.apk?t="));
        // The same length as the source APK shows that the whole file was written.
        assertEquals(APK.length(), saved.length());
    }

    @Test
    public void uninstallOpensSystemAppManager() {
        Activity more = Robolectric.buildActivity(MoreFeatureActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) more.getFragmentManager().findFragmentById(R.id.frameLayout);
        Preference uninstall = fragment.findPreference("app_uninstall");
        // The preference's listener is called directly rather than through a click.
        uninstall.getOnPreferenceClickListener().onPreferenceClick(uninstall);
        assertEquals("android.settings.MANAGE_APPLICATIONS_SETTINGS", shadowOf(more).getNextStartedActivity().getAction());
    }

    /** The row compares the installed version code: newer offers install (gated), same launches, older warns. */
    @Test
    public void versionCompareChoosesInstallLaunchOrOlder() throws Exception {
        ListView list = openInstall(false);
        // Worked through: with 2 installed the row offers a gated install, with 4 it warns of an
        // older version, and with 3 it offers launch, so the listed version is 3. Version 3 comes
        // last because it adds the launcher activity used after the loop.
        int[] installed = {2, 4, 3};
        for (int version : installed) {
            install(version);
            if (version == 3) {
                // Only for version 3 does PKG get a main activity with a launcher filter, so
                // launch has something to start.
                ComponentName main = new ComponentName(PKG, PKG + ".Main");
                shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
            }
            // The row view is built again after each install so that it reads the version now
            // installed.
            View row = list.getAdapter().getView(0, null, list);
            row.findViewById(R.id.install).performClick();
            if (version == 2) {
                assertPrivilegeDialog();
            } else if (version == 4) {
                assertEquals(activity.getString(R.string.app_install_version_less_than_current),
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            } else {
                assertEquals(activity.getString(R.string.launch), ((TextView) row.findViewById(R.id.install)).getText().toString());
                assertEquals(PKG, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
            }
        }
        // the same version without a launcher activity: "launch" has nothing to start
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(PKG, PKG + ".Main"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.install).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** An empty server list shows no rows and no error; an unreachable server and no local APK show their toasts. */
    @Test
    public void emptyOrFailedListsAreReported() throws Exception {
        // An empty data folder makes the server's list empty.
        File empty = Files.createTempDirectory("empty").toFile();
        ServerStandIn emptyServer = ServerStandIn.start(empty);
        // The app's HTTP requests go to the port set in this property, so changing it changes
        // which server answers.
        System.setProperty("http.proxyPort", String.valueOf(emptyServer.port()));
        ListView list = openInstall(false);
        // The server is stopped once the list has loaded, since the checks after this only read
        // the result.
        emptyServer.stop();
        assertEquals(0, list.getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());

        // Binding to port 0 gets a free port, and closing the socket at once leaves nothing
        // listening there, so the list request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        openInstall(false);
        assertEquals(activity.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());

        // Without clearing, openInstall's wait would end at once on the network toast instead of
        // waiting for the local one.
        ShadowToast.reset();
        // Nothing was copied to the USB folder in this test, so the scan finds no APK.
        openInstall(true);
        assertEquals(activity.getString(R.string.app_install_local_not_found_apk), ShadowToast.getTextOfLatestToast());
    }
}
