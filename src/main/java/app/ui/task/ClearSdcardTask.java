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
      Activity activity = this.mActivity;
      File sdcard = new File("/mnt/sdcard");

      try {
         File[] files = sdcard.listFiles();

         for(int i = 0; i < files.length; ++i) {
            long sum = total;
            Object size = null;
            if (!files[i].getName().equals("Android")) {
               if (files[i].isDirectory()) {
                  size = Long.valueOf(AppUtils.getDirSize(files[i]));
               } else {
                  size = Long.valueOf(files[i].length());
               }

               sum = total + (Long)size;
            }

            total = sum;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      AppUtils.runRootCommand("rm -Rf /mnt/sdcard/!(Android) /mnt/sdcard/.*");
      String template = activity.getString(R.string.message_clean_sdcard_ok);
      StatFs statFs = new StatFs("/mnt/sdcard");
      int availableBlocks = statFs.getAvailableBlocks();
      int blockSize = statFs.getBlockSize();
      this.resultMessage = String.format(template, new Object[]{total / 1024L / 1024L, blockSize / 1024 * availableBlocks / 1024});
      return true;
   }

   @Override
   public void onPostExecute(Boolean result) {
      this.progressDialog.dismiss();
      super.onPostExecute(result);

      try {
         PrefStore.getInstance(this.mActivity).putString2("startup_video_file", "");
         PrefStore.getInstance(this.mActivity).putString2("meter_image_file", "");
         Toast.makeText(this.mActivity, this.resultMessage, 0).show();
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
      ProgressDialog dialog = new ProgressDialog(activity);
      this.progressDialog = dialog;
      dialog.setTitle(R.string.processing);
      this.progressDialog.setMessage(activity.getString(R.string.waiting));
   }
}
