package app.core.main.prefs;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import app.prefs.PrefStore;
import app.prefs.VideoPlayerManager;

import cn.norlelin.hondamaster.MyApplication;

/**
 * Plays the startup video on the TextureView once its surface exists, and ends the playback when the
 * video completes, fails or the surface goes away.
 */
public class VideoSurfaceListener implements TextureView.SurfaceTextureListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public final VideoPlayerManager manager;
    public final String file;

    public VideoSurfaceListener(VideoPlayerManager manager, String file) {
        this.manager = manager;
        this.file = file;
    }

    /**
     * Ends the playback: stops the timer and the player, shows the system UI again, switches back to
     * the source that played before and closes the dialog. Must run on the main thread.
     */
    static void stop(VideoPlayerManager manager) {
        // The timer is cancelled first so it cannot fire for a video that is already over.
        if (manager.timer != null) {
            manager.timer.cancel();
            manager.timer = null;
        }
        // Each resource is nulled after release, so a second stop skips it. The player is released
        // before the Surface it draws into.
        if (manager.mediaPlayer != null) {
            manager.mediaPlayer.release();
            manager.mediaPlayer = null;
        }
        if (manager.surface != null) {
            manager.surface.release();
            manager.surface = null;
        }
        // System UI and the earlier source come back before the dialog closes.
        VideoPlayerManager.showSystemUi(manager);
        VideoPlayerManager.restorePlayback(manager);
        manager.release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A failure here is only logged. savedIndex and pending keep their old values, and the
        // video still plays.
        try {
            // remember the current source so that restorePlayback can switch back to it
            manager.savedIndex = MyApplication.getRidgeService().getCurrentIndex();
            manager.pending = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioManager am = (AudioManager) manager.context.getSystemService(Context.AUDIO_SERVICE);
        // No focus listener, so losing focus later does not stop the video.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        manager.surface = new Surface(texture);
        manager.mediaPlayer = new MediaPlayer();
        try {
            manager.mediaPlayer.setSurface(manager.surface);
            manager.mediaPlayer.setDataSource(file);
            // The sound-off setting mutes only this player, not the stream.
            if (PrefStore.getInstance(manager.context).getBoolean("play_startup_video_sound_off", false)) {
                manager.mediaPlayer.setVolume(0f, 0f);
            }
            manager.mediaPlayer.setOnCompletionListener(this);
            manager.mediaPlayer.setOnErrorListener(this);
            // prepare is synchronous. Any failure from setSurface to start ends the playback
            // through stop.
            manager.mediaPlayer.prepare();
            manager.mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop(manager);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // the video is scaled by the TextureView itself
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // A surface destroyed after the dialog is gone needs no second stop.
        if (manager.dialog != null) {
            stop(manager);
        }
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // nothing to do per frame
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop(manager);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop(manager);
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }
}
