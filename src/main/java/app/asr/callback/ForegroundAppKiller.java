/*
 * Polls the running processes every 100 ms and kills two named processes with a root pkill
 * command, for as long as neither of MainService's disclaimer flags is set. The loop reads those
 * static flags on every pass, so it stops only after another thread sets one of them.
 */
package app.asr.callback;

import android.app.ActivityManager;
import android.content.Context;

import app.util.AppUtils;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.MainService;

import java.util.List;

public class ForegroundAppKiller implements Runnable {

   @Override
   public void run() {
      while(!MainService.disclaimerShown && !MainService.disclaimerHidden) {
         ActivityManager activityManager = (ActivityManager)MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
         if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
               for (ActivityManager.RunningAppProcessInfo info : processes) {
                  if (info.processName.equals("com.tencent.qqmusiccar") || info.processName.equals("com.baidu.carlifevehicle")) {
                     // Builds "busybox pkill <process name>" from the exact process name that
                     // matched.
                     AppUtils.runRootCommand(new StringBuilder("busybox pkill ").append(info.processName).toString());
                  }
               }
            }
         }

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }
}
