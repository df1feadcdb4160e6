/*
 * Records up to 10 seconds of 16 kHz mono microphone audio on the running thread, encoding it to
 * an MP3 file on external storage as it goes. Once 300 ms have passed, each buffer also posts a
 * volume level to the mic view through recordUtil's handler and feeds recordUtil.process for voice
 * detection. After 3 seconds, a quiet buffer with no detected voice ends recording early. When the
 * recorder, encoder and file are closed, a final post switches the overlay to a parsing spinner
 * and uploads the file with an AsrResultCallback. If the file is empty or the request can't be
 * built, it plays an error sound and hides the view instead.
 */
package app.prefs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.AsrService;
import cn.norlelin.hondamaster.util.AudioRecordUtil;
import cn.norlelin.hondamaster.util.SimpleLame;
import cn.norlelin.hondamaster.view.asr.MicView;

import com.hondamaster.pro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.asr.callback.AsrResultCallback;

public class VoiceRecordTask implements Runnable {

    public final AudioRecordUtil recordUtil;

    public VoiceRecordTask(AudioRecordUtil recordUtil){
        this.recordUtil = recordUtil;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // The size is worked in samples: the byte minimum is halved, rounded up to a multiple of
        // 160 samples, then doubled back to bytes; 1280 bytes gives 640 samples and stays 1280,
        // while 1300 gives 650, rounds to 800 and becomes 1600.
        int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
        int remainder = minBufferSize % 160;
        if (remainder != 0) {
            minBufferSize += 160 - remainder;
        }
        minBufferSize *= 2;
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        byte[] pcmBuffer = new byte[minBufferSize];
        short[] samples;
        // 1.25 times the PCM byte count plus 7200 bytes; with a 1280-byte PCM buffer that is 8800.
        byte[] mp3Buffer = new byte[(int) (pcmBuffer.length * 1.25d + 7200.0d)];
        FileOutputStream fileOutputStream = null;
        // If the file cannot be opened the stream stays null and recording still runs; every write
        // below checks for null, so the audio is just not saved and the later length check plays
        // the unknown-input sound.
        try {
            File recFile = new File(Environment.getExternalStorageDirectory(), "HondaMaster/rec.mp3");
            recFile.getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(recFile);
        } catch (FileNotFoundException ignored) {
        }
        // Initialised once per run and closed in the finally block after flush, so each recording
        // starts a fresh encoder stream.
        SimpleLame.init(16000, 1, 16000, 32, 7);
        AudioManager am = (AudioManager) MyApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
        long start;
        try {
            start = SystemClock.elapsedRealtime();
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            audioRecord.startRecording();
            do {
                int read = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
                long spend = SystemClock.elapsedRealtime() - start;
                if (read > 0) {
                    // samples always holds the whole buffer, minBufferSize / 2 shorts, and is
                    // encoded in full; only process is given the exact count read / 2.
                    samples = new short[minBufferSize / 2];
                    ByteBuffer.wrap(pcmBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
                    int encode = SimpleLame.encode(samples, samples, samples.length, mp3Buffer);
                    if (encode > 0 && fileOutputStream != null) {
                        try {
                            fileOutputStream.write(mp3Buffer, 0, encode);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The first 300 ms only feed the encoder, with no level display, voice
                    // detection or early stop.
                    if (spend > 300) {
                        double avg = 0;
                        for (short s : samples) {
                            avg += s * s;
                        }
                        avg /= samples.length;
                        // The level is 10·log10 of the mean squared sample; an average square of
                        // 1,000,000 gives 60, which the view shows as 60 percent, and anything at
                        // 100 or above is capped to 99.
                        final float level = (float) (10.0d * Math.log10(avg));
                        recordUtil.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int percent = (int) level;
                                if (percent >= 100) {
                                    percent = 99;
                                }
                                MicView micView = recordUtil.asrService.overlayView.findViewById(R.id.mic_view);
                                micView.setPercent(percent);
                            }
                        });
                        // voiceDetected is overwritten on every buffer past 300 ms, so the stop
                        // check below sees only the latest result.
                        recordUtil.voiceDetected = recordUtil.process(samples, 0, read / 2);
                        // after 3 s, a quiet buffer without detected voice ends the recording
                        if (spend > 3000 && level < 50 && !recordUtil.voiceDetected) {
                            break;
                        }
                    }
                }
                // recording never lasts longer than 10 s
                if (spend > 10000) {
                    break;
                }
            } while (true);
            // Reached only through a break, so the encoder's remaining frames are written before
            // the finally block closes everything.
            int flush = SimpleLame.flush(mp3Buffer);
            if (flush > 0 && fileOutputStream != null) {
                try {
                    fileOutputStream.write(mp3Buffer, 0, flush);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Runs even if recording throws: focus is released, the recorder is stopped and
            // released, the encoder is closed and the file is closed, in that order.
            am.abandonAudioFocus(null);
            audioRecord.stop();
            audioRecord.release();
            SimpleLame.close();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs on the handler's thread rather than this one; the file is reopened by path, so a
        // recording with nothing written leads to the unknown-input sound.
        recordUtil.handler.post(new Runnable() {
            @Override
            public void run() {
                AsrService asrService = recordUtil.asrService;
                MicView micView = asrService.overlayView.findViewById(R.id.mic_view);
                micView.levelView.setPercent(0);
                ImageView parsingLoading = micView.findViewById(R.id.parsing_loading);
                parsingLoading.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(micView.getContext(), R.anim.asr_parsing_rotate);
                anim.setInterpolator(new LinearInterpolator());
                parsingLoading.startAnimation(anim);
                asrService.showTip(asrService.getString(R.string.voice_assistant_parsing));
                File file = new File(Environment.getExternalStorageDirectory(), "HondaMaster/rec.mp3");
                if (file.exists() && file.length() > 0) {
                    try {
                        // The URL and the request setup sit inside the try, so any exception here
                        // hides the view and plays the network-error sound instead of starting the
                        // upload.
                        String url = AppHelper.buildTimedUrl("asr.app-backend.example/api/vtt");
                        d.d.a.j.b_2 request = new d.d.a.j.b_2<>(url);
                        request.o = true;
                        request.g("file", file);
                        request.a(new AsrResultCallback(asrService));
                    } catch (Exception e) {
                        asrService.hideAsrView();
                        asrService.playRaw(R.raw.asr_network_error);
                    }
                } else {
                    asrService.playRaw(R.raw.asr_unknown);
                    asrService.hideAsrView();
                }
            }
        });
    }
}
