package cn.norlelin.hondamaster.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recorder's voice detection, which decides when a recording may stop on silence . */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordUtilTest {
    private final AudioRecordUtil vad = AudioRecordUtil.getInstance(null);

    /** Feeds ms of audio (a 300 Hz voice of the given amplitude, or hum/silence) in 20 ms buffers, as small devices read. */
    private boolean feed(int ms, int amplitude) {
        boolean voice = false;
        // 320 samples at 16 kHz is 20 ms.
        short[] buffer = new short[320];
        for (int t = 0; t < ms; t += 20) {
            for (int i = 0; i < buffer.length; i++) {
                // 16 samples a millisecond make t * 16 the running sample index, so the wave
                // continues across buffers.
                buffer[i] = (short) (amplitude * Math.sin(2 * Math.PI * 300 * (t * 16 + i) / 16000.0));
            }
            // Only the last buffer's result is returned.
            voice = vad.process(buffer, 0, buffer.length);
        }
        return voice;
    }

    @Test
    public void speechOverHumIsVoiceAndShortPausesKeepIt() {
        assertFalse("steady engine hum", feed(1000, 300));
        assertTrue("speech", feed(300, 6000));
        assertTrue("pause between words", feed(500, 300));
        assertFalse("end of speech", feed(1000, 300));
        assertFalse("silence", feed(500, 0));
    }
}
