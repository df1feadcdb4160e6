package app.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ListView;

import app.adapter.LocalVideoAdapter;
import app.common.FileUtils;
import app.storage.paths.StoragePaths;
import app.util.AppUtils;

import cn.norlelin.hondamaster.bean.VideoLocalItem;

import com.hondamaster.pro.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Lists MP4 videos in a ListView: the downloaded startup videos, or the videos on the sdcard and
 * USB drives.
 */
public class LocalVideoLoader extends AsyncTask<Void, Void, LinkedList<VideoLocalItem>> {
   public Activity mActivity;
   public ListView mListView;
   /** true: the downloaded startup videos; false: the sdcard and USB folders */
   public boolean downloaded;
   public ProgressDialog progressDialog;

   public LocalVideoLoader(Activity activity, ListView listView, boolean downloaded) {
      this.mActivity = activity;
      this.mListView = listView;
      this.downloaded = downloaded;
      // Built here on the caller's thread, which must be the main thread, with the activity as its
      // context.
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.setTitle(R.string.loading);
      this.progressDialog.setMessage(activity.getString(R.string.waiting));
   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
      // Runs on the main thread before doInBackground, so the dialog is up during the whole scan.
      this.progressDialog.show();
   }

   @Override
   public LinkedList<VideoLocalItem> doInBackground(Void... params) {
      LinkedList<File> videoFiles = new LinkedList<>();
      if (downloaded) {
         // the copy in use (startup.mp4) is not a download of its own
         AppUtils.collectMp4Files(videoFiles, new File(StoragePaths.startupVideoDir), StoragePaths.startupVideoPath);
      } else {
         // Only the top level of each folder is scanned. These paths are fixed, whatever the
         // device reports as storage.
         String[] searchDirs = new String[]{"/sdcard", "/sdcard/Download", "/usbdrive1", "/usbdrive2", "/usbdrive3", "/mnt/usb1", "/mnt/usb2", "/mnt/usb3", "/mnt/usb4", "/mnt/usb5", "/mnt/usb6"};
         for (String dir : searchDirs) {
            File[] files = new File(dir).listFiles();
            // A missing or unreadable folder gives null and is skipped.
            if (files == null) {
               continue;
            }
            for (File file : files) {
               // Hidden names are skipped and the suffix ignores case. The downloaded branch
               // instead recurses and keeps hidden files.
               if (!file.getName().startsWith(".") && file.isFile() && FileUtils.hasSuffix(file, ".mp4")) {
                  videoFiles.add(file);
               }
            }
         }
      }
      // Sorted once across all folders, so files from different drives are mixed.
      Collections.sort(videoFiles, new FileNameComparator());

      LinkedList<VideoLocalItem> items = new LinkedList<>();
      for (File file : videoFiles) {
         VideoLocalItem item = new VideoLocalItem();
         item.setVideoName(file.getName());
         item.setVideoPath(file.getAbsolutePath());
         item.setVideoSize(file.length());
         long durationMs = 0;
         // A new retriever for each file, released in finally even when setDataSource fails.
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
               // A non-numeric duration throws before getFrameAtTime, so such a file gets neither
               // duration nor icon.
               durationMs = Long.parseLong(duration);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
               item.setVideoIcon(new BitmapDrawable(mActivity.getResources(), frame));
            }
         } catch (Exception e) {
            // unreadable file: listed without duration and icon
         } finally {
            try {
               retriever.release();
            } catch (Exception ignored) {
            }
         }
         // seconds with one decimal
         item.setVideoDuration(BigDecimal.valueOf(durationMs).divide(BigDecimal.valueOf(1000), 1, RoundingMode.HALF_UP));
         // A 12345 ms video shows 12.3 and a 12350 ms one shows 12.4 (HALF_UP). An unreadable one
         // shows 0.0.
         items.add(item);
      }
      return items;
   }

   @Override
   public void onPostExecute(LinkedList<VideoLocalItem> items) {
      // Runs on the main thread, so the adapter can be set here.
      this.progressDialog.dismiss();
      this.mListView.setAdapter(new LocalVideoAdapter(items, this.mActivity));
   }
}
