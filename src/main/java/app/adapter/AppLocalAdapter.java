/*
 * Builds one list row per locally stored APK and compares each item's version code with what the
 * package manager reports, so the row's mark and install button match the installed state. getView
 * gives the install button one of three actions. It launches the app when the versions match,
 * shows a notice when the installed version is newer, and installs behind a feature check when the
 * package is missing or older. The delete button opens a confirm dialog whose positive button
 * deletes the APK file, then removes the row from the shared items list and refreshes the adapter.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.bean.AppLocalItem;

import com.hondamaster.pro.R;

import app.util.AppUtils;

import java.io.File;
import java.util.LinkedList;

public class AppLocalAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so removals made on delete are visible to whoever
     * passed it in.
     */
    public LinkedList<AppLocalItem> items;
    public Activity activity;

    public AppLocalAdapter(LinkedList<AppLocalItem> items, Activity activity) {
        this.items = items;
        this.activity =activity;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift after a row is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set when the package is absent or older than the item; it decides whether the install
        // action below is attached.
        boolean needUpgrade = false;
        final AppLocalItem item = this.items.get(position);
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view = inflater.inflate(R.layout.app_local_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView mark = (ImageView) view.findViewById(R.id.mark);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView properties = (TextView) view.findViewById(R.id.properties);
        Button install = (Button) view.findViewById(R.id.install);
        Button delete = (Button) view.findViewById(R.id.delete);

        // The listener captures this row's position, which the confirm step later uses as the
        // index to remove.
        delete.setOnClickListener(new DeleteClickListener(this, item, position));

        icon.setImageDrawable(item.getAppIcon());
        mark.setImageResource(R.drawable.uninstalled);
        title.setText(item.getAppName());
        // Size is shown in megabytes: 15,728,640 bytes / 1024 / 1024 gives 15.0, passed as a float
        // argument to the format string.
        properties.setText(String.format(this.activity.getString(R.string.app_properties), item.getVersionName(), item.getAppSize() / 1024f / 1024f));

        try {
            PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(item.getPackageName(), 0);
            // From API 28 the long version code is read, earlier the int field; either way the
            // result is cast to int before comparing.
            int versionCode = (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
            // If the installed version is older than the item, the row gets the upgrade mark. If
            // they are equal, the button launches the app. If the installed version is newer, the
            // button only explains that this version is lower, and the mark keeps its default.
            if (versionCode < item.getVersionCode()) {
                mark.setImageResource(R.drawable.upgrade);
                needUpgrade = true;
            } else if (versionCode == item.getVersionCode()) {
                mark.setImageResource(R.drawable.installed);
                install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLaunchIntentForPackage returns null for packages with no launcher
                        // activity: there is nothing to start then.
                        Intent appIntent = AppLocalAdapter.this.activity.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                        if (appIntent != null) {
                            AppLocalAdapter.this.activity.startActivity(appIntent);
                        }
                    }
                });
                install.setText(R.string.launch);
            } else {
                install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppLocalAdapter.this.activity);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(R.string.app_install_version_less_than_current);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.confirm, null);
                        builder.show();
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 无相关包名，需要安装
            needUpgrade = true;
        }

        // Reached both when the installed version is older and when the package lookup fails.
        if (needUpgrade) {
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the app_install_freely feature, only an APK whose package matches
                    // this app's own package name may be installed; any other shows the privilege
                    // dialog and stops.
                    if (!AppUtils.isFeatureAllowed("app_install_freely")) {
                        if (!MyApplication.appContext.getPackageName().equals(item.getPackageName())) {
                            AppUtils.showPrivilegeDialog(AppLocalAdapter.this.activity);
                            return;
                        }
                    }
                    AppUtils.installApk(AppLocalAdapter.this.activity, item.getAppPath());
                }
            });
        }

        return view;
    }

    /**
     * A listener per row carrying the adapter, item and position, so the nested confirm listener
     * can reach all three.
     */
    public class DeleteClickListener implements View.OnClickListener {
        public final AppLocalAdapter adapter;
        public final AppLocalItem item;
        public final int position;

        public DeleteClickListener(AppLocalAdapter adapter, AppLocalItem item, int position) {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.delete_file_confirm_hint);
            // Deletion is deferred to the positive button; cancel just closes the dialog.
            builder.setPositiveButton(R.string.confirm, new DeleteConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }

        public class DeleteConfirmListener implements DialogInterface.OnClickListener {
            public final DeleteClickListener clickListener;

            public DeleteConfirmListener(DeleteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            public void onClick(DialogInterface dialog, int which) {
                File file = new File(this.clickListener.item.getAppPath());
                // If the file is already gone or can't be deleted, the row stays in the list and
                // nothing is refreshed.
                if (file.exists() && file.delete()) {
                    // Removes by the stored index, then notifyDataSetChanged redraws the list from
                    // the shrunk items.
                    this.clickListener.adapter.items.remove(this.clickListener.position);
                    this.clickListener.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
