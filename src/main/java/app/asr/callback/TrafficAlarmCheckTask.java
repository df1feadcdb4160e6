/*
 * Calls the service's traffic alarm check, first waiting 45 seconds when the start-up video
 * preference is on.
 */
package app.asr.callback;

import app.prefs.PrefStore;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.MainService;

public class TrafficAlarmCheckTask implements Runnable {
   public final MainService service;

   public TrafficAlarmCheckTask(MainService service) {
      this.service = service;
   }

   @Override
   public void run() {
      if (!PrefStore.getInstance(MyApplication.appContext).getBoolean("play_startup_video", false)) {
         this.service.checkTrafficAlarm();
      } else {
         try {
            // Waits 45000 ms before the check. If the thread is interrupted during the wait, the
            // check is skipped and only the stack trace is printed.
            Thread.sleep(45000L);
            this.service.checkTrafficAlarm();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }
}
