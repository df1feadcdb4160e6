/*
 * Launches a user-chosen list of apps after a start-up delay, using the owning service for package
 * lookup and for starting each activity. The list and the delay come from PrefStore. Any
 * exception, including an interrupted sleep, is printed and ends the run.
 */
package app.asr.callback;

import android.content.Intent;
import android.content.pm.PackageManager;

import app.prefs.PrefStore;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.MainService;

public class AutoStartAppTask implements Runnable {
   public final MainService service;

   public AutoStartAppTask(MainService service) {
      this.service = service;
   }

   @Override
   public void run() {
      try {
         PackageManager packageManager = service.getPackageManager();
         // The delay is in seconds and defaults to 2; it is multiplied by 1000 before sleeping.
         int delay = PrefStore.getInstance(MyApplication.appContext).getInt("auto_start_app_delay", 2);
         // The setting holds package names separated by "|". For example "a.b|c.d" gives two
         // entries, and the empty default gives one empty entry that the length check below skips.
         String packageList = PrefStore.getInstance(MyApplication.appContext).getString("auto_start_app", "");
         String[] packages = null;
         if (packageList != null) {
            packages = packageList.split("\\|");
         }

         if (packages == null) {
            return;
         }

         Thread.sleep(delay * 1000);

         for(String packageName : packages) {
            if (packageName.length() > 0) {
               Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
               // an app uninstalled since it was chosen has no launch intent: go on to the next
               if (launchIntent == null) {
                  continue;
               }
               service.startActivity(launchIntent);
               // Waits one second between launches so the apps start one after another.
               Thread.sleep(1000L);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
