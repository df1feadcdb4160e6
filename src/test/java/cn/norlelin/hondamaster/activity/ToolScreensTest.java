/*
 * Exercises the screens reached from the "more" hub under Robolectric. These are key remapping
 * through MainService's binder, the optimize actions and sdcard cleaning, and the system fix. They
 * also include navigation and advanced settings with their privilege gates, background launches of
 * MainActivity, and the single page after recreation. The helpers find each screen's
 * PreferenceFragment in R.id.frameLayout and tap preferences through its list, as a user would.
 * Root-shell work is checked through the text from Hosts.rootShell, and background results through
 * toasts and dialogs polled for a bounded time.
 */
package cn.norlelin.hondamaster.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.hondamaster.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefStore;
import app.util.AppUtils;
import cn.norlelin.hondamaster.service.MainService;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;

/** Screens of the "more" hub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class ToolScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Hosts.start();
    }

    @After
    public void tearDown() {
        Hosts.stop();
    }

    private static PreferenceFragment fragment(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Taps the preference in the screen's list, as the user does. */
    private static void click(Activity activity, Preference preference) {
        ListView list = fragment(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("not shown: " + preference);
    }

    private static void click(Activity activity, String key) {
        click(activity, fragment(activity).findPreference(key));
    }

    /** Lets background tasks finish (bounded) until a toast shows; returns its text. */
    private static String awaitToast() throws Exception {
        // Waits at most 200 rounds of 10 ms, about 2 seconds, and may return null if no toast
        // showed. The reset is needed because otherwise the next awaitToast would return this same
        // text at once.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /**
     * Reads the message TextView of the latest dialog, so it gets the text as displayed. It throws
     * if no dialog has been shown.
     */
    private static CharSequence dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void remapKeyStoresTheChosenFunctionForTheReportedKey() throws Exception {
        // The started services are run first so that MainService exists. Its binder receives the
        // key report below.
        Hosts.runStartedServices();
        IBinder binder = Hosts.services.get(MainService.class.getName()).get().onBind(null);
        Activity activity = Robolectric.buildActivity(RemapKeyActivity.class).setup().get();
        Preference slot = fragment(activity).getPreferenceScreen().getPreference(0);
        assertEquals("+", slot.getTitle());
        click(activity, slot);

        // the key hook reports KEYCODE_MEDIA_NEXT, long press
        Parcel data = Parcel.obtain();
        // Written in AIDL order: the interface token, then key code 87 and press flag 1. The
        // parcel is sent as transaction 1, and the reply parcel is never read.
        data.writeInterfaceToken("cn.norlelin.hondamaster.service.IMainService");
        data.writeInt(87);
        data.writeInt(1);
        binder.transact(1, data, Parcel.obtain(), 0);
        // Advances the main looper 200 ms so the options dialog posted after the report is shown.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(KeyEvent.keyCodeToString(87), shadowOf(options).getTitle().toString());
        // Item 6 is Optimize. The saved entry joins key code, action id, label and L with "|",
        // giving 87|key:optimize|Optimize|L, and the title gains " (L)".
        shadowOf(options).clickOnItem(6);
        ShadowLooper.idleMainLooper();

        String saved = "87|key:optimize|Optimize|L";
        assertEquals(saved, PrefStore.getInstance(app).getString("key_func_0", ""));
        // The same string also goes to the "share" prefs, with both key and value encrypted using
        // "HondaMaster", so decrypting the value gives it back.
        String shared = app.getSharedPreferences("share", 0).getString(AppUtils.encryptString("key_func_0", "HondaMaster"), "");
        assertEquals(saved, AppUtils.decryptString(shared, "HondaMaster"));
        assertEquals(KeyEvent.keyCodeToString(87) + " (L)", slot.getTitle());
        assertEquals("Optimize", slot.getSummary());
        // Once a slot is filled, the screen lists two entries.
        assertEquals(2, fragment(activity).getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void optimizeFreesMemoryClearsCacheAndCleansSdcard() throws Exception {
        Activity activity = Robolectric.buildActivity(OptimizeActivity.class).setup().get();
        click(activity, "free_memory");
        assertTrue(awaitToast().matches("Freed \\d+ MB of memory"));
        click(activity, "clean_cache");
        assertTrue(awaitToast().matches("Cleared \\d+ MB of app cache"));

        // made records whether the test created /mnt/sdcard, so the directory is deleted at the
        // end only in that case.
        File sdcard = new File("/mnt/sdcard");
        boolean made = !sdcard.exists();
        new File(sdcard, "Android").mkdirs();
        // Android/keep must survive, while old.txt and the dot file .hidden must be removed.
        for (String name : new String[] {"Android/keep", "old.txt", ".hidden"}) {
            new File(sdcard, name).createNewFile();
        }
        click(activity, "clean_sdcard");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_clean_sdcard), dialogMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The free figure may come out negative, so the pattern allows a minus sign. The command
        // removes everything except Android through !(Android), and dot entries through .*. The
        // listing check below shows the command took effect.
        assertTrue(awaitToast().matches("Removed \\d+ MB, -?\\d+ MB free"));
        assertTrue(Hosts.rootShell().contains("rm -Rf /mnt/sdcard/!(Android) /mnt/sdcard/.*"));
        // everything but Android/ is gone
        assertArrayEquals(new String[] {"Android"}, sdcard.list());
        assertTrue(new File(sdcard, "Android/keep").exists());
        if (made) {
            AppUtils.deleteDirectory(sdcard);
        }
    }

    @Test
    public void otherScreenOpensFromTheHubAndRunsTheSystemFix() throws Exception {
        Activity hub = Robolectric.buildActivity(MoreFeatureActivity.class).setup().get();
        click(hub, "other");
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), started.getComponent().getClassName());

        Activity other = Robolectric.buildActivity(OtherActivity.class, started).setup().get();
        Preference fix = fragment(other).getPreferenceScreen().getPreference(0);
        assertEquals("System fix", fix.getTitle());
        click(other, fix);
        // The fix reports through a dialog rather than a toast, so this polls for a dialog for at
        // most about 2 seconds.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The fix is one root-shell script: it remounts /system read-write, sets the install
        // location to 0 and empties the dalvik cache.
        assertTrue(Hosts.rootShell().contains("mount -o remount,rw /system\npm set-install-location 0\nrm -Rf /data/dalvik-cache/*"));
        assertEquals(other.getString(R.string.fix_error_ok), dialogMessage().toString());
    }

    @Test
    public void navigationSettingsSourceGpsAndGatedSwitches() throws Exception {
        Activity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        click(activity, "navi_source");
        // Item 0 of the source list stores 49 under navi_source.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(49, PrefStore.getInstance(app).getInt("navi_source", -1));

        // The GPS entry opens the location settings through the root shell with am start.
        click(activity, "gps_setting");
        assertTrue(Hosts.rootShell().contains("am start -a android.settings.LOCATION_SOURCE_SETTINGS"));

        // Without privilege, the switch stays off and nothing is saved. The expected message has
        // the resource's markup tags stripped, because the dialog shows the rendered text.
        click(activity, "navi_audio_control");
        assertFalse(((SwitchPreference) fragment(activity).findPreference("navi_audio_control")).isChecked());
        assertEquals(activity.getString(R.string.message_no_privilege_none_main).replaceAll("<[^>]*>", ""),
                dialogMessage().toString());
        assertFalse(PrefStore.getInstance(app).getBoolean("navi_audio_control", false));
    }

    @Test
    public void advancedTogglesAreGatedAndSharedWithSystemComponents() throws Exception {
        Activity activity = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        // The gated switch shows a dialog and writes nothing, neither to PrefStore nor as the
        // encrypted key in the "share" prefs.
        click(activity, "enable_flac");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(PrefStore.getInstance(app).getBoolean("enable_flac", false));
        String key = AppUtils.encryptString("enable_flac", "HondaMaster");
        assertFalse(app.getSharedPreferences("share", 0).contains(key));

        click(activity, "internal_storage_alert_val");
        // Item 2 of the alert list stores 200.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(200, PrefStore.getInstance(app).getInt("internal_storage_alert_val", 0));

        // behind the gate the switch saves to the default and the "share" prefs
        PrefStore.getInstance(app).saveBoolean("enable_flac", true);
        // saveBoolean also writes the encrypted "T" into the "share" prefs. A newly built activity
        // then shows the switch as checked.
        assertEquals("T", AppUtils.decryptString(app.getSharedPreferences("share", 0).getString(key, ""), "HondaMaster"));
        activity = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertTrue(((SwitchPreference) fragment(activity).findPreference("enable_flac")).isChecked());
    }

    @Test
    public void restoreOrInitLaunchGoesToTheBackground() {
        // Either the "restore" or the "init" extra sends the task to the back, while a plain
        // launch, checked last, leaves it in front.
        Activity restored = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("restore", true)).setup().get();
        assertTrue(shadowOf(restored).isTaskMovedToBack());
        Activity init = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("init", true)).setup().get();
        assertTrue(shadowOf(init).isTaskMovedToBack());
        assertFalse(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).isTaskMovedToBack());
    }

    /** A screen recreated, as after a rotation, shows its restored page alone, not a second one over it. */
    @Test
    public void recreatedScreensKeepOnePage() {
        for (Class<? extends Activity> screen : Arrays.asList(AdvancedSettingsActivity.class, AutoStartManageActivity.class,
                MeterActivity.class, MeterImageActivity.class, MeterNaviActivity.class, MeterScreenCastActivity.class,
                MeterSpeedActivity.class, MoreFeatureActivity.class, NavigationActivity.class, OptimizeActivity.class,
                OtherActivity.class, PromotionActivity.class, RemapKeyActivity.class, StartupVideoLocalActivity.class,
                StatusBarActivity.class, VoiceAlertActivity.class, VoiceAssistantActivity.class)) {
            // recreate rebuilds each screen with saved state. Exactly one fragment must remain,
            // and the screen's simple name labels a failure.
            Activity activity = Robolectric.buildActivity(screen).setup().recreate().get();
            assertEquals(screen.getSimpleName(), 1, activity.getFragmentManager().getFragments().size());
        }
    }
}
