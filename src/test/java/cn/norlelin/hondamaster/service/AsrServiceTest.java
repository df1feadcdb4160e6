package cn.norlelin.hondamaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Hosts.waitFor;

import android.app.Application;
import android.content.Intent;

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

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import standin.Hosts;
import standin.PlayedSounds;
import standin.RidgeServiceManagerShadow;
import standin.ServerStandIn;

/** J18 voice assistant: from the service start (behind the voice_assist gate) to the command run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class AsrServiceTest {
    @Before
    public void setUp() throws Exception {
        AsrService.mode = 0;
        Hosts.start();
        PlayedSounds.start();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        Hosts.stop();
    }

    @Test
    public void recordsUploadsMp3AndRunsTheRecognisedCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Hosts.server.asrText = "打开空调界面。";
        // The microphone: one second of a 440 Hz voice, then silence; each read takes its own time.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, samples++) {
                    short s = samples < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 16000)) : 0;
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(size / 32));
                return size;
            }
        });

        app.startService(new Intent(app, AsrService.class).setAction("cn.norlelin.hondamaster.pro.ACTION_VOICE_ASSISTANT_START"));
        Hosts.runStartedServices();
        AsrService service = (AsrService) Hosts.services.get(AsrService.class.getName()).get();
        assertNotNull("overlay shown", service.overlayView);
        int prompt = PlayedSounds.ids().get(0);
        assertTrue(prompt == R.raw.asr_speak1 || prompt == R.raw.asr_speak2);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> PlayedSounds.ids().contains(R.raw.asr_ok));
        ServerStandIn.Request upload = Hosts.server.requests.get(Hosts.server.requests.size() - 1);
        assertEquals("asr.app-backend.example/api/vtt", upload.host + upload.path);
        assertNull("overlay closed", service.overlayView);
        assertEquals(R.raw.asr_ok, (int) PlayedSounds.ids().get(PlayedSounds.ids().size() - 1));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Hosts.rootShell().contains("am start -n com.mitsubishielectric.ada.app.aircon/.AirconClimateActivity"));
    }
}
