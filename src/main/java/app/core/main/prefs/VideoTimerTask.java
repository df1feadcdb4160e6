package app.core.main.prefs;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

import app.prefs.VideoPlayerManager;

/**
 * Ends the startup video when the maximum play time is over. The timer thread hands the stop to
 * the main thread, which owns the dialog and the views.
 */
public class VideoTimerTask extends TimerTask {
    public final VideoPlayerManager manager;

    public VideoTimerTask(VideoPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager.dialog != null) {
                    VideoSurfaceListener.stop(manager);
                }
            }
        });
    }
}
