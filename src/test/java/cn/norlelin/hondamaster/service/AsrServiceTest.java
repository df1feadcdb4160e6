/*
 * Drives the voice assistant end to end. startAssistant starts AsrService with the start action,
 * microphone() feeds its recorder synthetic audio, and idling the main looper lets recording,
 * upload and command handling run. PlayedSounds records the sounds the service plays, Hosts.server
 * answers the speech-to-text upload, and Hosts.rootShell holds the shell commands issued. setUp
 * resets AsrService.mode before each run and tearDown removes the audio source.
 */
package cn.norlelin.hondamaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Hosts.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.hondamaster.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.util.AppUtils;
import standin.Hosts;
import standin.PlayedSounds;
import standin.RidgeServiceManagerShadow;
import standin.ServerStandIn;

/** Voice assistant: from the service start (behind the voice_assist gate) to the command run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class AsrServiceTest {
    @Before
    public void setUp() throws Exception {
        // mode is static, so it survives between tests; it is reset here before the service
        // starts.
        AsrService.mode = 0;
        Hosts.start();
        PlayedSounds.start();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        Hosts.stop();
    }

    /** The microphone: a 440 Hz voice for the given samples, then silence; each read takes its own time. */
    private static void microphone(long voice) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples two bytes at a time; the i + 1 bound leaves
                // a trailing odd byte unwritten. The sine assumes 16000 samples per second, so
                // voice = 16000 gives one second of tone at amplitude 8000 before silence.
                for (int i = offset; i + 1 < offset + size; i += 2, samples++) {
                    short s = samples < voice ? (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 16000)) : 0;
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                // Each read advances the clock by its own duration: size bytes hold size / 2
                // samples, which at 16 samples per millisecond last size / 32 ms, e.g. 3200 bytes
                // → 100 ms.
                ShadowSystemClock.advanceBy(Duration.ofMillis(size / 32));
                return size;
            }
        });
    }

    private static AsrService startAssistant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, AsrService.class).setAction("cn.norlelin.hondamaster.pro.ACTION_VOICE_ASSISTANT_START"));
        Hosts.runStartedServices();
        // Looks up, by its class name, the instance that runStartedServices created.
        return (AsrService) Hosts.services.get(AsrService.class.getName()).get();
    }

    @Test
    public void recordsUploadsMp3AndRunsTheRecognisedCommand() throws Exception {
        Hosts.server.asrText = "打开空调界面。";
        microphone(16000);
        AsrService service = startAssistant();
        assertNotNull("overlay shown", service.overlayView);
        // The first sound played is the spoken prompt, one of two clips.
        int prompt = PlayedSounds.ids().get(0);
        assertTrue(prompt == R.raw.asr_speak1 || prompt == R.raw.asr_speak2);

        // Advancing one second lets the recording of the one-second tone finish, so the upload can
        // start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> PlayedSounds.ids().contains(R.raw.asr_ok));
        // The newest request the server recorded is the upload.
        ServerStandIn.Request upload = Hosts.server.requests.get(Hosts.server.requests.size() - 1);
        assertEquals("asr.app-backend.example/api/vtt", upload.host + upload.path);
        assertNull("overlay closed", service.overlayView);
        assertEquals(R.raw.asr_ok, (int) PlayedSounds.ids().get(PlayedSounds.ids().size() - 1));

        // A second idle lets the recognised text become the aircon activity start seen in the root
        // shell.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Hosts.rootShell().contains("am start -n com.mitsubishielectric.ada.app.aircon/.AirconClimateActivity"));
    }

    /** A recording that storage can't take still ends: nothing to upload, so not understood. */
    @Test
    public void unwritableRecordingEndsAsNotUnderstood() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "HondaMaster");
        AppUtils.deleteDirectory(folder);
        // A plain file at the folder's path keeps the recording from being written, so there is
        // nothing to upload.
        assertTrue("a file where the folder belongs", folder.createNewFile());
        microphone(0);
        AsrService service = startAssistant();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> PlayedSounds.ids().contains(R.raw.asr_unknown));
        assertNull(service.overlayView);
        // Removes the blocking file so later tests can create the folder.
        folder.delete();
    }
}
