package app.core.main.prefs;

import android.view.View;

import app.prefs.VideoPlayerManager;

/**
 * A tap on the startup video skips the rest of it.
 */
public class VideoClickListener implements View.OnClickListener {
    public final VideoPlayerManager manager;

    public VideoClickListener(VideoPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        // Same stop path as completion, error, timeout and Back, so the previous source is
        // restored every time.
        VideoSurfaceListener.stop(manager);
    }
}
