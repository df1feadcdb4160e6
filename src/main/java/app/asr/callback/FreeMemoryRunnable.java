package app.asr.callback;

import app.util.AppUtils;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.MainService;

public class FreeMemoryRunnable implements Runnable {
   public FreeMemoryRunnable(MainService.ServiceBinder binder) {
   }

   @Override
   public void run() {
      AppUtils.killBackgroundApps(MyApplication.appContext);
   }
}
