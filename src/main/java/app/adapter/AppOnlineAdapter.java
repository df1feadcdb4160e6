/*
 * Builds one list row per app offered for download, showing a Glide-loaded icon, an optional
 * summary and the size. It compares the offered version code with the installed package to choose
 * the row's mark and button. Matching versions get a launch button, a newer installed version gets
 * a notice dialog, and a missing or older package gets an InstallClickListener. That listener
 * checks the install feature and then free storage. It shows the item's prompt for confirmation
 * when there is one, and then hands the URL to AppUtils.downloadApp.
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

import app.prefs.AppHelper;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.bean.AppOnlineItem;

import com.hondamaster.pro.R;

import app.util.AppUtils;

import com.bumptech.glide.Glide;

import java.util.LinkedList;
import java.util.Map;

public class AppOnlineAdapter extends BaseAdapter {
    /**
     * Kept as the caller's list reference; getView reads it by position.
     */
    public LinkedList<AppOnlineItem> items;
    public Activity activity;

    public AppOnlineAdapter(LinkedList<AppOnlineItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean needUpgrade = false;
        final AppOnlineItem item = this.items.get(position);
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view = inflater.inflate(R.layout.app_online_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView mark = (ImageView) view.findViewById(R.id.mark);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView summary = (TextView) view.findViewById(R.id.summary);
        TextView properties = (TextView) view.findViewById(R.id.properties);
        Button install = (Button) view.findViewById(R.id.install);

        // The icon path is appended to a fixed download prefix and passed through
        // AppHelper.buildTimedUrl before Glide loads it into the row.
        Glide.with(this.activity).load(AppHelper.buildTimedUrl("download.example/app/icon/" + item.getIcon_url())).into(icon);
        mark.setImageResource(R.drawable.uninstalled);
        title.setText(item.getApp_name());
        // An empty description collapses the summary with GONE so it takes no space; otherwise the
        // text is set and the view made visible.
        if (item.getApp_desc().equals("")) {
            summary.setVisibility(View.GONE);
        } else {
            summary.setText(item.getApp_desc());
            summary.setVisibility(View.VISIBLE);
        }
        // Size is converted from bytes to megabytes as a float, e.g. 5,242,880 bytes becomes 5.0.
        properties.setText(String.format(this.activity.getString(R.string.app_properties), item.getVersion_name(), item.getApp_size() / 1024f / 1024f));

        try {
            PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(item.getPackage_name(), 0);
            // Uses the long version code from API 28 on and the int field before that; the value
            // is cast to int for the comparison.
            int versionCode = (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
            // There are three outcomes: an older installed version marks an upgrade, an equal one
            // offers launch, and a newer one only shows a dialog saying the offered version is
            // lower.
            if (versionCode < item.getVersion_code()) {
                mark.setImageResource(R.drawable.upgrade);
                needUpgrade = true;
            } else if (versionCode == item.getVersion_code()) {
                mark.setImageResource(R.drawable.installed);
                install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A package without a launcher entry yields null here, and the click then
                        // does nothing.
                        Intent appIntent = AppOnlineAdapter.this.activity.getPackageManager().getLaunchIntentForPackage(item.getPackage_name());
                        if (appIntent != null) {
                            AppOnlineAdapter.this.activity.startActivity(appIntent);
                        }
                    }
                });
                install.setText(R.string.launch);
            } else {
                install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppOnlineAdapter.this.activity);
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

        // True when the package is older or not installed at all, so both cases get the same
        // download flow.
        if (needUpgrade) {
            install.setOnClickListener(new InstallClickListener(this, item));
        }

        return view;
    }

    /**
     * Holds the adapter and item so the nested confirm listener can reach the activity and the
     * download URL.
     */
    public class InstallClickListener implements View.OnClickListener {
        public final AppOnlineAdapter adapter;
        public final AppOnlineItem item;

        public InstallClickListener(AppOnlineAdapter adapter, AppOnlineItem item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // If app_install_freely is not allowed, only this app's own package may proceed; any
            // other package name shows the privilege dialog and returns before the storage check.
            if (!AppUtils.isFeatureAllowed("app_install_freely")) {
                if (!MyApplication.appContext.getPackageName().equals(item.getPackage_name())) {
                    AppUtils.showPrivilegeDialog(this.adapter.activity);
                    return;
                }
            }
            // Free storage is read again on every click, so each attempt checks the current space.
            Map<String, Integer> storageInfo = AppUtils.getStorageInfo();
            // Compares available storage against the app size in megabytes, e.g. a 10,485,760-byte
            // app needs "available" to be at least 10.
            if (storageInfo.get("available") < (item.getApp_size() / 1024f / 1024f)) {
                // Too little space stops the flow with a notice, and no download starts.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
                builder.setTitle(R.string.hint);
                builder.setMessage(R.string.internal_storage_alert_app_install);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.confirm, null);
                builder.show();
                return;
            }
            // A non-empty prompt must be accepted before downloading; an empty prompt downloads
            // straight away.
            if (!item.getPrompt().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
                builder.setTitle(R.string.app_install_confirm_hint);
                builder.setMessage(item.getPrompt());
                builder.setPositiveButton(R.string.confirm, new InstallConfirmListener(this));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            } else {
                AppUtils.downloadApp(this.adapter.activity, item.getApp_url());
            }
        }

        public class InstallConfirmListener implements DialogInterface.OnClickListener {
            public final InstallClickListener clickListener;

            public InstallConfirmListener(InstallClickListener clickListener) {
                this.clickListener = clickListener;
            }

            public void onClick(DialogInterface dialog, int which) {
                // Runs only from the positive button; the negative button was given no listener,
                // so cancel just closes the dialog.
                AppUtils.downloadApp(this.clickListener.adapter.activity, this.clickListener.item.getApp_url());
            }
        }
    }
}
