/*
 * Starts a fixed clock activity of the launcher through a root "am start" shell command.
 */
package app.asr.callback;

import app.util.AppUtils;

public class OpenClockAppRunnable implements Runnable {
   @Override
   public void run() {
      AppUtils.runRootCommand("am start com.mitsubishielectric.ada.app.dalauncher/.InfoClockOpeningActivity");
   }
}
