/*
 * When a start-up meter is set, waits a set number of seconds and then broadcasts a
 * next-custom-meter intent that carries that meter id.
 */
package app.asr.callback;

import android.content.Intent;

import app.prefs.PrefStore;

import cn.norlelin.hondamaster.MyApplication;

public class CustomMeterInitTask implements Runnable {
   @Override
   public void run() {
      // -1 means no start-up meter. Only ids 0 to 3 lead to a broadcast; any other value returns
      // without sending.
      int initialMeter = PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_init", -1);
      if (initialMeter != -1) {
         // The setting is in seconds, so the default 5 gives 5000 ms.
         long delay = PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_init_delay", 5) * 1000;

         try {
            Thread.sleep(delay);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         Intent intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_NEXT_CUSTOM_METER");
         if (initialMeter != 0) {
            if (initialMeter == 1) {
               intent.putExtra("meter_id", 1);
            } else if (initialMeter == 2) {
               intent.putExtra("meter_id", 2);
            } else {
               if (initialMeter != 3) {
                  return;
               }

               intent.putExtra("meter_id", 3);
            }
         } else {
            intent.putExtra("meter_id", 0);
         }

         MyApplication.appContext.sendBroadcast(intent);
      }

   }
}
