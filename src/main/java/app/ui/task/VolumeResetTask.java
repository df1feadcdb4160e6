package app.ui.task;

import android.content.Context;
import android.media.AudioManager;

public class VolumeResetTask implements Runnable {
   public Context context;

   @Override
   public void run() {
      try {
         AudioManager audioManager = (AudioManager)this.context.getSystemService("audio");
         audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
         audioManager.adjustStreamVolume(3, -1, 0);
         audioManager.adjustStreamVolume(3, 1, 0);
      } catch (Exception e) {
      }

   }

   public VolumeResetTask(Context context) {
      this.context = context;
   }
}
