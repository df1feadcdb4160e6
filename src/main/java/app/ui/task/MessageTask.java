package app.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.prefs.AppHelper;
import app.util.AppUtils;

import com.hondamaster.pro.R;

/**
 * Shows the result of a change that the app only reads at start-up (activation, car model): the
 * settings are first written out to storage, then the message dialog offers the restart.
 */
public class MessageTask extends AsyncTask<Void, Void, Void> {
   public final Activity mActivity;
   public final String message;
   public final ProgressDialog progressDialog;

   public MessageTask(Activity activity, String message) {
      this.mActivity = activity;
      this.message = message;
      // Not cancelable, so nothing else can be done until sync finishes.
      this.progressDialog = AppHelper.createProgressDialog(activity, activity.getString(R.string.processing));
   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
      this.progressDialog.show();
   }

   @Override
   public Void doInBackground(Void... params) {
      // flush the settings and the code file before the process may be ended
      AppUtils.runCommand("sync");
      return null;
   }

   @Override
   public void onPostExecute(Void result) {
      this.progressDialog.dismiss();
      // The confirm button ends the process, so the dialog is shown only after sync has returned.
      AppHelper.showUnlockResultDialog(this.mActivity, this.message);
   }
}
