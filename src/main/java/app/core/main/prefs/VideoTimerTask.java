package app.core.main.prefs;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

import app.prefs.VideoPlayerManager;

/**
 * Ends the startup video when the maximum play time is over, unless that video has ended already and
 * another one plays. The timer thread hands the stop to the main thread, which owns the dialog and the views.
 */
public class VideoTimerTask extends TimerTask {
    public final VideoPlayerManager manager;
    /** The dialog of the video this task was scheduled for. */
    private final Dialog dialog;

    public VideoTimerTask(VideoPlayerManager manager) {
        this.manager = manager;
        // Captured now, so the manager must already hold this video's dialog when the task is
        // created.
        this.dialog = manager.dialog;
    }

    @Override
    public void run() {
        // TimerTask runs on the Timer thread. stop touches views and the player, so it is posted
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A timer left over from an earlier video sees a different dialog and does
                // nothing. A null dialog means playback already ended.
                if (manager.dialog != null && manager.dialog == dialog) {
                    VideoSurfaceListener.stop(manager);
                }
            }
        });
    }
}
