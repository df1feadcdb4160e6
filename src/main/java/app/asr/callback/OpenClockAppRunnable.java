package app.asr.callback;

import app.util.AppUtils;

import cn.norlelin.hondamaster.service.MainService;

public class OpenClockAppRunnable implements Runnable {
   public OpenClockAppRunnable(MainService.ServiceBinder binder) {
   }

   @Override
   public void run() {
      AppUtils.runRootCommand("am start com.mitsubishielectric.ada.app.dalauncher/.InfoClockOpeningActivity");
   }
}
