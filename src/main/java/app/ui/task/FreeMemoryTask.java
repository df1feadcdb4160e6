/*
 * AsyncTask that kills background apps behind a progress dialog, then toasts the amount that
 * AppUtils.killBackgroundApps reported. The dialog is built in the constructor, shown before the
 * background work and dismissed in onPostExecute. onPostExecute also formats freedMemory into the
 * message string.
 */
package app.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import app.util.AppUtils;

import com.hondamaster.pro.R;

public class FreeMemoryTask extends AsyncTask<Void, Void, Boolean> {
   public Activity mActivity;
   public long freedMemory;
   public ProgressDialog progressDialog;

   @Override
   public Boolean doInBackground(Void... params) {
      // Written on the worker thread and read in onPostExecute after doInBackground has finished.
      this.freedMemory = AppUtils.killBackgroundApps(this.mActivity);
      return true;
   }

   @Override
   public void onPostExecute(Boolean result) {
      this.progressDialog.dismiss();
      super.onPostExecute(result);

      try {
         String message = String.format(this.mActivity.getString(R.string.message_free_memory), this.freedMemory);
         Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
      this.progressDialog.show();
   }

   public FreeMemoryTask(Activity activity) {
      this.mActivity = activity;
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.setTitle(R.string.processing);
      this.progressDialog.setMessage(activity.getString(R.string.waiting));
   }
}
