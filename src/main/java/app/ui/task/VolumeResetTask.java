/*
 * Sets the music stream to its maximum volume, then lowers and raises it by one step each, with no
 * UI flags, so it ends back at the maximum. Any exception is ignored.
 */
package app.ui.task;

import android.content.Context;
import android.media.AudioManager;

public class VolumeResetTask implements Runnable {
   public Context context;

   @Override
   public void run() {
      try {
         AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
         audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
         audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
         audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
      } catch (Exception e) {
      }

   }

   public VolumeResetTask(Context context) {
      this.context = context;
   }
}
