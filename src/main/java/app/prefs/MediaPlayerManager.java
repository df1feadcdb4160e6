package app.prefs;

import android.media.MediaPlayer;

import cn.norlelin.hondamaster.MyApplication;

/**
 * Plays the app's short raw sounds (prompts and alarms), one at a time: a new sound replaces the
 * one playing.
 */
public class MediaPlayerManager {
    private static MediaPlayerManager instance;
    private MediaPlayer player;

    public static synchronized MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    /** Starts the R.raw sound rawResId without waiting for it; a sound that cannot be opened is skipped. */
    public synchronized void playRawResource(int rawResId) {
        if (player != null) {
            // Released, not stopped: a sound still playing is cut off. A finished player is kept
            // until the next call.
            player.release();
        }
        // create returns null when the resource cannot be opened, and then no player is kept.
        player = MediaPlayer.create(MyApplication.appContext, rawResId);
        if (player != null) {
            player.start();
        }
    }
}
