/*
 * Installs an APK file through a root "pm install" command while a progress dialog shows, and
 * shows a failure dialog when the command reports failure.
 */
package app.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.prefs.AppHelper;
import app.util.AppUtils;

import com.hondamaster.pro.R;

public class InstallApkTask extends AsyncTask<Void, Void, Boolean> {
   public String apkPath;
   public Activity mActivity;
   public ProgressDialog progressDialog;

   @Override
   public Boolean doInBackground(Void... params) {
      // -r reinstalls over an existing app and -d allows a lower version code. The task's result
      // is whatever runRootCommand returns.
      return AppUtils.runRootCommand(new StringBuilder("pm install -r -d ").append(shellQuote(this.apkPath)).toString());
   }

   // Wraps the value in single quotes so the shell reads it as one literal argument
   private static String shellQuote(String value) {
      return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
   }

   @Override
   public void onPostExecute(Boolean success) {
      this.progressDialog.dismiss();
      if (!success) {
         AppHelper.showMessageDialog(this.mActivity, this.mActivity.getString(R.string.hint), this.mActivity.getString(R.string.app_install_fail));
      }

      super.onPostExecute(success);
   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
      this.progressDialog.show();
   }

   public InstallApkTask(Activity activity, String apkPath) {
      this.mActivity = activity;
      this.apkPath = apkPath;
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.setTitle(R.string.app_installing);
      this.progressDialog.setMessage(activity.getString(R.string.waiting));
   }
}
