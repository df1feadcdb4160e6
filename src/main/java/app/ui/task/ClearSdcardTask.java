/*
 * AsyncTask that measures everything on /mnt/sdcard except the top-level Android folder, then
 * deletes it with a root shell command and reports the space removed and the space left.
 * doInBackground builds the result message. onPostExecute resets two preferences that hold file
 * names, then shows that message as a toast.
 */
package app.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import app.prefs.PrefStore;
import app.util.AppUtils;

import com.hondamaster.pro.R;

import java.io.File;

public class ClearSdcardTask extends AsyncTask<Void, Void, Boolean> {
   public Activity mActivity;
   public String resultMessage;
   public ProgressDialog progressDialog;

   @Override
   public Boolean doInBackground(Void... params) {
      long total = 0L;
      File sdcard = new File("/mnt/sdcard");

      try {
         File[] files = sdcard.listFiles();

         for(int i = 0; i < files.length; ++i) {
            // The Android folder is left out of the count, as it is left out of the delete.
            if (!files[i].getName().equals("Android")) {
               long size;
               if (files[i].isDirectory()) {
                  size = AppUtils.getDirSize(files[i]);
               } else {
                  size = files[i].length();
               }

               total += size;
            }
         }
      } catch (Exception e) {
         // If listFiles returns null, reading its length throws, and the count stays at 0.
         e.printStackTrace();
      }

      // Deletion runs as root through the shell. The pattern names every top-level entry except
      // Android, and ".*" adds the hidden entries.
      AppUtils.runRootCommand("rm -Rf /mnt/sdcard/!(Android) /mnt/sdcard/.*");
      String template = this.mActivity.getString(R.string.message_clean_sdcard_ok);
      StatFs statFs = new StatFs("/mnt/sdcard");
      int availableBlocks = statFs.getAvailableBlocks();
      int blockSize = statFs.getBlockSize();
      // Both figures are in MB. The first is bytes counted / 1024 / 1024. The second is block size
      // in KB times free blocks, divided by 1024. For example, 4096-byte blocks with 262,144 free
      // blocks give 4 * 262144 / 1024 = 1024 MB.
      this.resultMessage = String.format(template, total / 1024L / 1024L, blockSize / 1024 * availableBlocks / 1024);
      return true;
   }

   @Override
   public void onPostExecute(Boolean result) {
      this.progressDialog.dismiss();
      super.onPostExecute(result);

      try {
         // After the wipe, the settings that hold file names for the start-up video and the meter
         // image are reset to empty.
         PrefStore.getInstance(this.mActivity).putString2("startup_video_file", "");
         PrefStore.getInstance(this.mActivity).putString2("meter_image_file", "");
         Toast.makeText(this.mActivity, this.resultMessage, Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
      }

   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
      this.progressDialog.show();
   }

   public ClearSdcardTask(Activity activity) {
      this.mActivity = activity;
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.setTitle(R.string.processing);
      this.progressDialog.setMessage(activity.getString(R.string.waiting));
   }
}
