/*
 * AsyncTask that deletes the external cache folder of each installed package behind a progress
 * dialog, then toasts the total size removed in megabytes. The constructor builds the dialog and
 * onPreExecute shows it. doInBackground stores the byte count in cacheSize, which onPostExecute
 * reads on the UI thread.
 */
package app.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import app.util.AppUtils;

import com.hondamaster.pro.R;

import java.io.File;
import java.util.Iterator;

public class ClearAppCacheTask extends AsyncTask<Void, Void, Boolean> {
   public long cacheSize;
   public Activity mActivity;
   public ProgressDialog progressDialog;

   @Override
   public Boolean doInBackground(Void... params) {
      File cacheDir = this.mActivity.getExternalCacheDir();
      long total = 0L;
      if (cacheDir != null) {
         Iterator<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(0).iterator();

         while(packages.hasNext()) {
            // Builds each package's cache path by replacing this app's package name, inside its
            // own external cache path, with the other package's name. Paths that don't exist or
            // aren't folders are skipped.
            File packageCacheDir = new File(cacheDir.getAbsolutePath().replace(this.mActivity.getPackageName(), packages.next().packageName));
            if (packageCacheDir.exists() && packageCacheDir.isDirectory()) {
               // Measures the size before deleting, so the total counts what was there.
               total += AppUtils.getDirSize(packageCacheDir);
               AppUtils.deleteDirectory(packageCacheDir);
            }
         }
      }

      // Stays 0 when there is no external cache folder.
      this.cacheSize = total;
      return true;
   }

   @Override
   public void onPostExecute(Boolean result) {
      this.progressDialog.dismiss();

      try {
         // Uses integer division: 5,767,168 bytes / 1024 / 1024 gives 5 MB, and the fraction is
         // dropped.
         String message = String.format(this.mActivity.getString(R.string.message_clear_cache), String.valueOf(this.cacheSize / 1024L / 1024L));
         Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
      }

      super.onPostExecute(result);
   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
      this.progressDialog.show();
   }

   public ClearAppCacheTask(Activity activity) {
      this.mActivity = activity;
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.setTitle(R.string.processing);
      this.progressDialog.setMessage(activity.getString(R.string.waiting));
   }
}
