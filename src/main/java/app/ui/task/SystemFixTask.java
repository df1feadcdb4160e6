/*
 * Runs three root commands in one call, then shows a success or failure dialog. The commands
 * remount /system read-write, set the install location to 0 and empty the dalvik cache.
 */
package app.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import app.prefs.AppHelper;
import app.util.AppUtils;

import com.hondamaster.pro.R;

import java.util.ArrayList;

public class SystemFixTask extends AsyncTask<String, Void, Boolean> {
   public Activity mActivity;

   @Override
   public Boolean doInBackground(String... params) {
      try {
         ArrayList<String> commands = new ArrayList<>();
         commands.add("mount -o remount,rw /system");
         commands.add("pm set-install-location 0");
         commands.add("rm -Rf /data/dalvik-cache/*");
         // The result is whatever runRootCommands returns, and any exception becomes false.
         return AppUtils.runRootCommands(commands);
      } catch (Exception e) {
         return false;
      }
   }

   @Override
   public void onPostExecute(Boolean success) {
      super.onPostExecute(success);

      try {
         if (success) {
            AppHelper.showUnlockResultDialog(this.mActivity, this.mActivity.getString(R.string.fix_error_ok));
         } else {
            AppHelper.showMessageDialog(this.mActivity, this.mActivity.getString(R.string.hint), this.mActivity.getString(R.string.fix_error_fail));
         }
      } catch (Exception e) {
      }

   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
   }

   public SystemFixTask(Activity activity) {
      this.mActivity = activity;
   }
}
