package app.core.main.prefs;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.prefs.VideoPlayerManager;

/**
 * Keeps every key away from the apps below while the startup video plays; releasing Back skips the
 * video.
 */
public class VideoKeyListener implements DialogInterface.OnKeyListener {
    public final VideoPlayerManager manager;

    public VideoKeyListener(VideoPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of Back stops, so one press stops once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            VideoSurfaceListener.stop(manager);
        }
        // Consumes every key, down and up, so none reaches the window below the dialog.
        return true;
    }
}
