/*
 * Holds the dialog, texture view, media player, surface and timer of a video popup, and offers
 * static helpers that act on a passed instance. release cancels the dialog, drops the view and
 * player references and then gives up audio focus. restorePlayback switches the ridge service back
 * to a saved index and play state a single time.
 */
package app.prefs;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;

import cn.norlelin.hondamaster.MyApplication;

import java.util.Timer;

public class VideoPlayerManager {

    public static VideoPlayerManager instance;
    public Dialog dialog;
    public Window window;
    public MediaPlayer mediaPlayer;
    public TextureView textureView;
    public Surface surface;
    public Timer timer;

    public Context context;

    /**
     * -1 means no index is saved; restorePlayback acts only when pending is true and this holds a
     * real index.
     */
    public int savedIndex = -1;
    public boolean pending = false;
    /**
     * Passed to setPlaying when playback is restored.
     */
    public boolean keepState = true;
    
    public static void showSystemUi(VideoPlayerManager manager){
        try {
            if(manager.textureView != null){
                manager.textureView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // switches back to the saved index once and restores the saved play state
    public static void restorePlayback(VideoPlayerManager manager){
        try {
            // pending is cleared before the service calls, so a failure in them still prevents a
            // second attempt; nothing happens if the current index already equals the saved one.
            if(manager.pending && manager.savedIndex != -1 && MyApplication.getRidgeService().getCurrentIndex() != manager.savedIndex){
                manager.pending = false;
                MyApplication.getRidgeService().sendCommand(43);
                MyApplication.getRidgeService().switchTo(manager.savedIndex);
                MyApplication.getRidgeService().setPlaying(manager.keepState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VideoPlayerManager(Context context){
        this.context = context;
    }

    public void release(){
        // A second call finds dialog null and does nothing, so audio focus is abandoned at most
        // once per dialog.
        if(dialog != null){
            dialog.cancel();
            dialog = null;
            textureView = null;
            mediaPlayer = null;
            surface = null;
            
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }
}
