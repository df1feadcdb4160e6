/*
 * Runs AppUtils.killBackgroundApps with the application context, usually on a thread of its own.
 */
package app.asr.callback;

import app.util.AppUtils;

import cn.norlelin.hondamaster.MyApplication;

public class FreeMemoryRunnable implements Runnable {
   @Override
   public void run() {
      AppUtils.killBackgroundApps(MyApplication.appContext);
   }
}
