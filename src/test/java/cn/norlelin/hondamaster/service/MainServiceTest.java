/*
 * Exercises MainService through broadcasts: send() posts an intent and idles the main looper so
 * the service's receivers run before the assertions. Hosts.runStartedServices creates the services
 * the app asked to start. car records each call made on the vehicle link, Hosts.rootShell holds
 * the shell commands, and lastBroadcast reads what the service sent back. setUp turns off
 * automatic volume correction and clears the car's call log; tearDown clears the meter's running
 * flag before Hosts is stopped.
 */
package cn.norlelin.hondamaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Hosts.waitFor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import app.prefs.PrefStore;
import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.activity.StatusBarActivity;
import com.hondamaster.pro.R;
import ridge.ipc.RidgeStandIn;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;

/** Status-bar feed, volume ducking, vehicle link and power events, through MainService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class MainServiceTest {
    private static final String P = "cn.norlelin.hondamaster.pro.";
    /**
     * Prefix of the power-manager actions; tests append START or STOP.
     */
    private static final String HMI = "com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_";
    private final Application app = RuntimeEnvironment.getApplication();
    private final RidgeStandIn car = RidgeStandIn.INSTANCE;
    private PrefStore prefs;

    @Before
    public void setUp() throws Exception {
        Hosts.start();
        prefs = PrefStore.getInstance(app);
        prefs.putBoolean("auto_fix_audio_volume", false);
        // car is a shared singleton, so calls from earlier tests are cleared here.
        car.calls.clear();
    }

    @After
    public void tearDown() {
        MeterService meter = meter();
        if (meter != null) {
            // Clearing running lets the meter's refresh work stop before the next test's
            // Hosts.start.
            meter.running = false;
        }
        Hosts.stop();
    }

    private static MeterService meter() {
        // Null when MeterService was never created, so tearDown can skip it.
        return Hosts.services.containsKey(MeterService.class.getName())
                ? (MeterService) Hosts.services.get(MeterService.class.getName()).get() : null;
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every broadcast the app has sent and keeps the last one with this action; null when
     * none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void statusBarSwitchRefusedWithoutPrivilegeAndCpuFeedRuns() throws Exception {
        StatusBarActivity activity = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
        StatusBarActivity.StatusBarFragment page =
                (StatusBarActivity.StatusBarFragment) activity.getFragmentManager().findFragmentById(R.id.frameLayout);
        SwitchPreference voltage = (SwitchPreference) page.findPreference("status_bar_show_voltage");
        // Without the privilege the click shows a dialog, leaves the switch off and sends no
        // voltage update.
        voltage.performClick(page.getPreferenceScreen());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(voltage.isChecked());
        assertEquals(null, lastBroadcast(P + "ACTION_STATUS_BAR_UPDATE_VOLTAGE"));

        // behind the gate: the switch stored on, the meter showing navi
        prefs.saveBoolean("status_bar_show_cpu_usage", true);
        prefs.putBoolean("custom_meter_navi", true);
        // The services are started only after the switches are stored.
        Hosts.runStartedServices();
        send(P + "ACTION_NEXT_CUSTOM_METER");
        // the feed sends the status-bar text first, then the meter's value (every 3.5 s)
        waitFor(() -> meter().naviView.cpuText.getText().toString().matches("\\d+%"));
        assertTrue(lastBroadcast(P + "ACTION_STATUS_BAR_UPDATE_CPU_USAGE").getStringExtra("cpu_usage").matches("\\d+%"));
    }

    @Test
    public void reverseGearAndNaviPromptLowerThenRestoreVolume() throws Exception {
        Hosts.runStartedServices();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Target values are relative to the stream maximum, so the test holds whatever maximum the
        // shadow reports.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 2, 0);
        send(P + "ACTION_REVERSE_GEAR_DECREASE_VOLUME");
        // From max - 2 the reverse-gear broadcast lowers the volume by four, and restore returns
        // exactly to max - 2.
        assertEquals(max - 6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        send(P + "ACTION_RESTORE_VOLUME");
        assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // a navigation prompt ducks by the level chosen in the (gated) level dialog
        prefs.putInt("reverse_gear_decrease_volume_level", 10);
        send("nav.audio.requestFocus");
        // With level 10 the volume lands on max - 10, not max - 12, so the level is not subtracted
        // from the volume held before ducking.
        assertEquals(max - 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        send("nav.audio.abandomFocus");
        assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // a level above the stream's maximum lowers as far as the stream goes, and no further
        prefs.putInt("reverse_gear_decrease_volume_level", max + 5);
        send(P + "ACTION_REVERSE_GEAR_DECREASE_VOLUME");
        // A level of max + 5 drives the volume down to 1 or 0 without failing, and restore still
        // returns max - 2.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) <= 1);
        send(P + "ACTION_RESTORE_VOLUME");
        assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** The car starts before Ridge is up: the power-on passes without it. */
    @Test
    public void powerOnBeforeRidgeIsUp() throws Exception {
        // absent is a static shadow flag; it is set before the services start so they come up
        // without the Ridge service.
        RidgeServiceManagerShadow.absent = true;
        Hosts.runStartedServices();
        send(HMI + "START");
        // The START broadcast is handled without throwing, and the Ridge service is still null
        // afterwards.
        assertNull(MyApplication.getRidgeService());
    }

    @Test
    public void powerEventsDriveRidgeKillerAndMeterInit() throws Exception {
        PackageInfo music = new PackageInfo();
        // CarLife alone, without QQ Music
        music.packageName = "com.baidu.carlifevehicle";
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = music.packageName;
        // The package is installed and listed as a running process, so power-on finds it and its
        // kill command reaches the root shell.
        shadowOf(app.getPackageManager()).installPackage(music);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = music.packageName;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // power-on meter chosen in the (gated) meter settings
        prefs.putInt("custom_meter_init", 2);
        prefs.putBoolean("custom_meter_speed", true);
        prefs.putInt("custom_meter_init_delay", 0);

        Hosts.runStartedServices();
        // The vehicle link is connected as soon as the services start, before any power event.
        assertTrue(car.calls.contains("connect"));
        send(HMI + "START");
        assertTrue(car.calls.containsAll(Arrays.asList("setRange 6 0", "setRange 7 -1")));
        // The trailing newline matches the whole command, not just a prefix of a longer package
        // name.
        waitFor(() -> Hosts.rootShell().contains("busybox pkill com.baidu.carlifevehicle\n"));

        send(P + "ACTION_HIDE_DISCLAIMER");
        waitFor(() -> meter().meterMode == 2);
        assertTrue(car.calls.contains("requestDisplay 66"));
        assertEquals(View.VISIBLE, meter().speedView.getVisibility());
    }
}
