package cn.norlelin.hondamaster.util;

import android.os.Handler;
import android.os.Looper;

import cn.norlelin.hondamaster.service.AsrService;

/**
 * State of one voice recording: the service it reports to, the main-thread handler for UI updates,
 * and an energy-based voice-activity detector fed with the recorded buffers.
 */
public class AudioRecordUtil {
    /** 10 ms frames at 16 kHz */
    private static final int FRAME = 160;
    /** a frame is voice when it is this many dB above the noise floor ... */
    private static final double VOICE_ABOVE_NOISE_DB = 10;
    /** ... and at least this loud */
    private static final double MIN_VOICE_DB = 40;
    /** voiced frames in a row (across buffers, which may hold only two frames) that count as speech */
    private static final int MIN_VOICE_FRAMES = 3;
    /** frames (0.8 s) that speech still counts as going on after the last voiced frame, for pauses between words */
    private static final int HANGOVER_FRAMES = 80;

    /**
     * One shared instance; getInstance resets it, so a second recording wipes the state of the
     * first.
     */
    private static AudioRecordUtil instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public AsrService asrService;
    public boolean voiceDetected;

    private double noiseFloor = -1;
    private int hangover;
    private int voicedFrames;

    /** The recorder state bound to the service, reset for a new recording. */
    public static synchronized AudioRecordUtil getInstance(AsrService service) {
        if (instance == null) {
            instance = new AudioRecordUtil();
        }
        instance.asrService = service;
        instance.voiceDetected = false;
        instance.noiseFloor = -1;
        instance.hangover = 0;
        instance.voicedFrames = 0;
        return instance;
    }

    /**
     * Voice-activity detection on pcm[offset, offset + length): true while speech is heard, or was
     * heard less than the hangover time ago.
     */
    public boolean process(short[] pcm, int offset, int length) {
        // A partial frame at the end is dropped and not carried into the next call: 400 samples
        // give 2 frames, and 80 samples are lost.
        int end = Math.min(offset + length, pcm.length);
        for (int start = offset; start + FRAME <= end; start += FRAME) {
            double energy = 0;
            for (int i = start; i < start + FRAME; i++) {
                energy += (double) pcm[i] * pcm[i];
            }
            // Mean square in dB. The +1 keeps silence at 0 dB instead of log10(0), which is minus
            // infinity. A full-scale frame of 32767 gives about 90.3 dB.
            double db = 10 * Math.log10(energy / FRAME + 1);
            // -1 marks the floor as unset. A quieter frame lowers the floor at once.
            if (noiseFloor < 0 || db < noiseFloor) {
                noiseFloor = db;
            } else {
                // the floor follows slowly upwards, so steady noise does not stay "voice"
                noiseFloor += (db - noiseFloor) * 0.01;
            }
            // Both tests must hold. With the floor at 35 dB, a 44 dB frame passes the 40 dB
            // minimum but not 45 dB, so it is not voice.
            voicedFrames = db > MIN_VOICE_DB && db > noiseFloor + VOICE_ABOVE_NOISE_DB ? voicedFrames + 1 : 0;
            if (voicedFrames >= MIN_VOICE_FRAMES) {
                hangover = HANGOVER_FRAMES;
            } else if (hangover > 0) {
                hangover--;
            }
        }
        // Still true for up to 80 frames (0.8 s) after the last run of speech.
        return hangover > 0;
    }
}
