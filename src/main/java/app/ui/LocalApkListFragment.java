/*
 * Lists APK archives found in a fixed set of storage folders. onCreateView starts
 * LoadLocalApkTask, whose constructor builds a progress dialog and whose onPreExecute shows it.
 * doInBackground collects non-hidden .apk files from the top level of each folder, sorts them by
 * name ignoring case, and reads package data, icon and label from each one. onPostExecute then
 * either sets an AppLocalAdapter on the list or shows a toast when nothing was found.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.AppLocalAdapter;
import app.common.FileUtils;
import app.prefs.AcceptAllListFilter;
import app.prefs.AppHelper;

import cn.norlelin.hondamaster.bean.AppLocalItem;

import com.hondamaster.pro.R;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LocalApkListFragment extends Fragment {
    public View rootView;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);

        // Runs on the thread pool so the scan does not wait behind tasks on AsyncTask's serial
        // executor.
        new LoadLocalApkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    /**
     * Inner class, so isAdded, getActivity and listView in its methods refer to the enclosing
     * fragment. Each instance can run only once.
     */
    public class LoadLocalApkTask extends AsyncTask<Void, Void, Void> {
        public final ProgressDialog progressDialog;
        /** The screen the scan was started from; the fragment loses it when it is left. */
        public final Activity activity = getActivity();
        /**
         * Filled on the background thread and read in onPostExecute only after doInBackground has
         * returned, so no locking is needed.
         */
        public List<AppLocalItem> apps = new LinkedList<AppLocalItem>();

        public LoadLocalApkTask() {
            // The fragment must be attached when the task is constructed, because getActivity() is
            // dereferenced here.
            this.progressDialog = AppHelper.createProgressDialog(getActivity(), getActivity().getString(R.string.loading));
        }

        @Override
        public Void doInBackground(Void... params) {
            LinkedList<File> apkFiles = new LinkedList<>();

            // A folder that is missing or unreadable makes listFiles return null, and the null
            // check below skips it.
            String[] locations = new String[]{
                    "/sdcard", "/sdcard/Download", "/usbdrive1", "/usbdrive2", "/usbdrive3",
                    "/mnt/usb1", "/mnt/usb2", "/mnt/usb3", "/mnt/usb4", "/mnt/usb5", "/mnt/usb6",
            };

            for (String location : locations) {
                // Only the direct children of each folder are checked; subfolders are never
                // searched.
                File[] files = new File(location).listFiles(new AcceptAllListFilter());
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // Dot-named entries are skipped, so a file named ".old.apk" is never
                        // listed.
                        if (file.getName().startsWith(".")) {
                            continue;
                        }

                        // The isDirectory test keeps out a folder whose name happens to end in
                        // ".apk".
                        if (!file.isDirectory() && FileUtils.hasSuffix(file, ".apk")) {
                            apkFiles.add(file);
                        }
                    }
                }
            }

            // 按文件名字母排序
            Collections.sort(apkFiles, new FileNameComparator());

            // Uses the activity captured when the task was created, because the fragment's
            // getActivity() can return null once it detaches during the scan.
            PackageManager pm = activity.getPackageManager();
            for (File apkFile : apkFiles) {
                String path = apkFile.getAbsolutePath();

                PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
                // getPackageArchiveInfo获取失败，跳过
                if (null == packageInfo) {
                    continue;
                }

                // This ApplicationInfo belongs to the parsed archive and is changed in place
                // below; no installed package is affected.
                ApplicationInfo appInfo = packageInfo.applicationInfo;

                // 设置 apk 路径，供加载图标和名称使用
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;

                AppLocalItem localApp = new AppLocalItem();
                localApp.setPackageName(packageInfo.applicationInfo.packageName);
                localApp.setVersionName(packageInfo.versionName);
                localApp.setVersionCode(packageInfo.versionCode);
                localApp.setAppIcon(appInfo.loadIcon(pm));
                localApp.setAppName(appInfo.loadLabel(pm).toString());
                localApp.setAppPath(path);
                // Size in bytes from File.length, which is 0 if the file vanished after listing.
                localApp.setAppSize(apkFile.length());
                apps.add(localApp);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread after the scan. The dialog is dismissed before the result is
            // shown; a screen left during the scan took its dialog with it and shows no result.
            if (activity.isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            // The activity can still be alive while the fragment is removed; the dialog is then
            // closed but the list is left untouched.
            if (!isAdded()) {
                return;
            }

            if (apps.isEmpty()) {
                Toast.makeText(getActivity(), R.string.app_install_local_not_found_apk, Toast.LENGTH_LONG).show();
            } else {
                // The cast holds because apps is created as a LinkedList and never reassigned.
                listView.setAdapter(new AppLocalAdapter((LinkedList<AppLocalItem>) apps, getActivity()));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the scan starts; onPostExecute dismisses it unless the
            // activity was destroyed.
            progressDialog.show();
        }
    }
}
