/*
 * Tests jobs that MainService runs once started: alarm sounds triggered by broadcasts, the
 * traffic-control day check, key commands sent through its binder, the storage-warning gate,
 * speaker volume at start, and root shell commands at start and by voice. Each test begins with
 * setUp, which resets shared state, then calls startService to create and start the services the
 * app asked for. Results are read back from Robolectric's broadcast and started-activity lists,
 * from PlayedSounds, and from the root shell log. Hosts.waitFor polls for results that arrive
 * asynchronously.
 */
package cn.norlelin.hondamaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Hosts.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Parcel;

import com.hondamaster.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.asr.callback.AsrResultCallback;
import app.asr.callback.TrafficAlarmCheckTask;
import app.prefs.PrefStore;
import ridge.ipc.RidgeStandIn;
import standin.Hosts;
import standin.PlayedSounds;
import standin.RidgeServiceManagerShadow;

/** Jobs started by MainService and its binder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class ServiceJobsTest {
    /**
     * Prefix shared by every action name the app sends or receives.
     */
    private static final String P = "cn.norlelin.hondamaster.pro.";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before anything touches PrefStore, since it clears the singletons left over
        // from the previous test.
        Hosts.start();
        // Clears the recorded players, so indexes into ids() count from this test's first sound.
        PlayedSounds.start();
    }

    @After
    public void tearDown() {
        Hosts.stop();
    }

    /**
     * Fails with a NullPointerException if the app had not asked for MainService to be started
     * before this call.
     */
    private MainService startService() throws Exception {
        Hosts.runStartedServices();
        return (MainService) Hosts.services.get(MainService.class.getName()).get();
    }

    private void transact(IBinder binder, int code, String command) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("cn.norlelin.hondamaster.service.IMainService");
        data.writeString(command);
        // Binder.transact returns false when onTransact does not handle the code. readException
        // then rethrows any exception the service wrote into the reply, so a failing command fails
        // the test.
        assertTrue(binder.transact(code, data, reply, 0));
        reply.readException();
    }

    private Intent lastBroadcast() {
        // Throws if nothing has been broadcast yet.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void vehicleAlarmsAndTrafficDayPlayTheirSounds() throws Exception {
        MainService service = startService();
        app.sendBroadcast(new Intent(P + "ACTION_SEAT_BELT_ALARM_D"));
        app.sendBroadcast(new Intent(P + "ACTION_HAND_BRAKE_RELEASE_A"));
        app.sendBroadcast(new Intent(P + "ACTION_LOW_BATTERY_ALARM2"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(R.raw.seat_belt_alarm_d, R.raw.hand_brake_release_m, R.raw.low_battery_alarm2), PlayedSounds.ids());

        // behind the traffic_control_alarm gate: the worker checks today against the chosen days
        PrefStore.getInstance(app).putString2("traffic_control_alarm_week", "" + LocalDate.now().getDayOfWeek().getValue());
        // The preference holds today's ISO day number, with Monday as 1 and Sunday as 7. The task
        // is run directly instead of waiting for its schedule.
        new TrafficAlarmCheckTask(service).run();
        ShadowLooper.idleMainLooper();
        assertEquals(P + "ACTION_TRAFFIC_CONTROL_ALARM", lastBroadcast().getAction());
        // Index 3 because the three vehicle alarms above were recorded first.
        assertEquals(R.raw.traffic_control_alarm, (int) PlayedSounds.ids().get(3));
    }

    @Test
    public void trafficAlarmDayIsMondayOneInEveryLocale() throws Exception {
        MainService service = startService();
        int today = LocalDate.now().getDayOfWeek().getValue();
        Locale old = Locale.getDefault();
        try {
            for (Locale locale : new Locale[] {Locale.US, Locale.GERMANY}) {
                Locale.setDefault(locale);
                // Stores the days just after and just before today, never today itself. For
                // example, today 3 gives "4|2", and today 7 gives "1|6".
                PrefStore.getInstance(app).putString2("traffic_control_alarm_week", (today % 7 + 1) + "|" + ((today + 5) % 7 + 1));
                // An unchanged count proves the check sent nothing.
                int sent = shadowOf(app).getBroadcastIntents().size();
                service.checkTrafficAlarm();
                assertEquals(locale + ": not today", sent, shadowOf(app).getBroadcastIntents().size());
                // The leading separator leaves an empty entry, as in "|3", which must not stop
                // today from matching.
                PrefStore.getInstance(app).putString2("traffic_control_alarm_week", "|" + today);
                service.checkTrafficAlarm();
                assertEquals(locale + ": today", P + "ACTION_TRAFFIC_CONTROL_ALARM", lastBroadcast().getAction());
            }
        } finally {
            // Restores the default locale so that later tests are not run under GERMANY.
            Locale.setDefault(old);
        }
    }

    @Test
    public void keyCommandsThroughTheBinder() throws Exception {
        IBinder binder = startService().onBind(null);
        // Code 2 carries a key command or a package name as its string.
        transact(binder, 2, "key:toggle_rear_camera");
        ShadowLooper.idleMainLooper();
        assertTrue(RidgeStandIn.INSTANCE.calls.contains("reset"));
        transact(binder, 2, "key:next_custom_meter");
        assertEquals(P + "ACTION_NEXT_CUSTOM_METER", lastBroadcast().getAction());
        transact(binder, 2, "key:toggle_engine_sound");
        assertEquals(P + "ACTION_TOGGLE_ENGINE_SOUND", lastBroadcast().getAction());
        transact(binder, 2, "key:screen_saver");
        // waitFor polls for up to 500 times 20 ms, or about 10 s, while the shell log fills in.
        waitFor(() -> Hosts.rootShell().contains("am start com.mitsubishielectric.ada.app.dalauncher/.InfoClockOpeningActivity"));
        transact(binder, 2, "key:reboot_system");
        waitFor(() -> Hosts.rootShell().contains("reboot"));
        // the voice assistant is gated by its switch: without it, only the "turn it on" prompt plays
        transact(binder, 2, "key:open_voice_assistant");
        assertEquals(R.raw.asr_open_func, (int) PlayedSounds.ids().get(PlayedSounds.ids().size() - 1));
        // A null result means no service was started for the voice assistant.
        assertNull(shadowOf(app).peekNextStartedService());
        // a package name launches that app
        transact(binder, 2, app.getPackageName());
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void lowStorageWarningStaysOffUntilItsGatedSwitchIsOn() throws Exception {
        // The largest threshold would make the registered 3 GB of free space count as low, so the
        // warning would show if its gate were open.
        PrefStore.getInstance(app).putInt("internal_storage_alert_val", Integer.MAX_VALUE);
        startService();
        // Gives any background storage check time to post its dialog before the looper idles.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startFixesSpeakerVolumeAndNeedsNoOrientationLockAbove17() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts from a low volume so that a change made at start is visible.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        MainService service = startService();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Polls for up to 100 times 20 ms, or about 2 s, for the volume to reach the maximum.
        for (int i = 0; i < 100 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max; i++) {
            Thread.sleep(20);
        }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // force_landscape_mode is on by default; the lock window is only needed on API 17 and lower
        assertNull(service.orientationLockView);
    }

    @Test
    public void recoveryCommandsAtStartAndByVoice() throws Exception {
        startService();
        waitFor(() -> Hosts.rootShell().contains("mount -o remount,rw /system\nchmod -R 755 /etc/hondamaster"));
        // and no recovery at start: a late command gets 3 s to show
        Thread.sleep(3000);
        assertFalse(Hosts.rootShell().contains("reboot recovery"));

        AsrService asr = new AsrService();
        d.d.a.i.d_2<String> response = new d.d.a.i.d_2<>();
        // A recognition result with code 0 and the recovery phrase as its data.
        response.a = "{\"code\":0,\"data\":\"进入恢复模式\"}";
        new AsrResultCallback(asr).f(response);
        // Advances the main looper by one second so that posts delayed up to that long also run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> Hosts.rootShell().contains("reboot recovery"));
    }
}
