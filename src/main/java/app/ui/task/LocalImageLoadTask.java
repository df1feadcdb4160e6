/*
 * Collects image files from a fixed set of storage and USB folders on a worker thread, sorts them
 * by name and shows them in a ListView. Only the top level of each folder is scanned.
 * doInBackground wraps each file in an ImageLocalItem. onPostExecute dismisses the progress
 * dialog, then either sets an ImageLocalAdapter on the list or toasts that no images were found.
 */
package app.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.ImageLocalAdapter;
import app.common.FileUtils;
import app.prefs.AcceptAllFilter;

import cn.norlelin.hondamaster.bean.ImageLocalItem;

import com.hondamaster.pro.R;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocalImageLoadTask extends AsyncTask<Void, Void, List<ImageLocalItem>> {
   public Activity mActivity;
   public ListView mListView;
   public ProgressDialog progressDialog;

   @Override
   public List<ImageLocalItem> doInBackground(Void... params) {
      LinkedList<ImageLocalItem> items = new LinkedList<>();
      LinkedList<File> imageFiles = new LinkedList<>();
      // A folder that is missing or can't be read makes listFiles return null, and it then counts
      // as empty.
      String[] searchDirs = new String[]{"/sdcard", "/sdcard/Download", "/usbdrive1", "/usbdrive2", "/usbdrive3", "/mnt/usb1", "/mnt/usb2", "/mnt/usb3", "/mnt/usb4", "/mnt/usb5", "/mnt/usb6"};

      for(int i = 0; i < searchDirs.length; ++i) {
         String dirPath = searchDirs[i];
         File directory = new File(dirPath);
         File[] files = directory.listFiles(new AcceptAllFilter());

         int count;
         if (files != null) {
            count = files.length;
         } else {
            count = 0;
         }

         if (count > 0) {
            for(int j = 0; j < count; ++j) {
               File file = files[j];
               // Keeps only regular files whose names don't start with "." and end in .gif, .jpg,
               // .jpeg or .png. The meter_images path is excluded by exact match.
               if (!file.getName().startsWith(".") && !file.getAbsolutePath().equals("/sdcard/HondaMaster/meter_images") && !file.isDirectory() && (FileUtils.hasSuffix(file, ".gif") || FileUtils.hasSuffix(file, ".jpg") || FileUtils.hasSuffix(file, ".jpeg") || FileUtils.hasSuffix(file, ".png"))) {
                  imageFiles.add(file);
               }
            }
         }
      }

      // Sorts by file name only, ignoring case. Collections.sort is stable, so files with equal
      // names stay in the order of the folder list.
      Collections.sort(imageFiles, new FileNameComparator());
      Iterator<File> iterator = imageFiles.iterator();

      while(iterator.hasNext()) {
         File file = iterator.next();
         ImageLocalItem item = new ImageLocalItem();
         item.setImageName(file.getName());
         item.setImagePath(file.getAbsolutePath());
         items.add(item);
      }

      return items;
   }

   @Override
   public void onPostExecute(List<ImageLocalItem> items) {
      this.progressDialog.dismiss();
      // Never null, because doInBackground always returns a list, even an empty one.
      if (items.isEmpty()) {
         Toast.makeText(this.mActivity, R.string.custom_meter_image_not_found, Toast.LENGTH_LONG).show();
      } else {
         // The cast holds because doInBackground builds and returns a LinkedList.
         this.mListView.setAdapter(new ImageLocalAdapter((LinkedList)items, this.mActivity));
      }

   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
      this.progressDialog.show();
   }

   public LocalImageLoadTask(Activity activity, ListView listView) {
      this.mActivity = activity;
      this.mListView = listView;
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.setTitle(R.string.loading);
      this.progressDialog.setMessage(activity.getString(R.string.waiting));
   }
}
