/*
 * Builds one list row per online image entry, showing a Glide preview and a button that makes the
 * image the meter image. The button checks the custom_meter_image feature, then passes imgUrl to
 * an a_2. Its a method receives an anonymous b_2 subclass built from the meter images directory
 * and file name. The overrides show and dismiss a progress spinner, and f saves that directory and
 * name under meter_image_file, broadcasts the change action and shows a toast.
 */
package app.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.AppHelper;
import app.prefs.PrefStore;
import app.storage.paths.StoragePaths;
import app.util.AppUtils;

import cn.norlelin.hondamaster.bean.ImageOnlineItem;

import com.hondamaster.pro.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.LinkedList;

public class ImageOnlineAdapter extends BaseAdapter {
    public LinkedList<ImageOnlineItem> items;
    public Activity activity;

    public ImageOnlineAdapter(LinkedList<ImageOnlineItem> items, Activity activity) {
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
        final ImageOnlineItem item = this.items.get(position);
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view = inflater.inflate(R.layout.image_online_item, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        Button using = (Button) view.findViewById(R.id.using);

        title.setText(item.getImage_name());
        DrawableRequestBuilder<String> requestBuilder;
        // Gif previews load a separate still image: the URL's extension is swapped for
        // "_icon.jpg", so "set/run.gif" becomes "set/run_icon.jpg". The URL must contain a dot for
        // the substring to work.
        if (item.getImage_name().toLowerCase().endsWith(".gif")) {
            String iconUrl = item.getImage_url().substring(0, item.getImage_url().lastIndexOf(".")) + "_icon.jpg";
            requestBuilder = Glide.with(view.getContext()).load(AppHelper.buildKeyUrl("download.example/image/download/" + iconUrl));
        } else {
            // Non-gif images use the full image itself as the preview, through
            // AppHelper.buildKeyUrl.
            requestBuilder = Glide.with(view.getContext()).load(AppHelper.buildKeyUrl("download.example/image/download/" + item.getImage_url()));
        }
        requestBuilder.into(icon);

        using.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFeatureAllowed("custom_meter_image")) {
                    AppUtils.showPrivilegeDialog(ImageOnlineAdapter.this.activity);
                    return;
                }
                // The spinner is created here but not shown until the e override runs.
                final ProgressDialog progress = new ProgressDialog(ImageOnlineAdapter.this.activity, ProgressDialog.THEME_HOLO_DARK);
                progress.setTitle(R.string.downloading);
                progress.setMessage(ImageOnlineAdapter.this.activity.getString(R.string.waiting));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                String imgUrl = AppHelper.buildKeyUrl("download.example/image/download/" + item.getImage_url());
                // getName drops any directory part, e.g. "sets/blue.png" becomes "blue.png", so
                // the name holds no path of its own.
                final String imageFileName = new File(item.getImage_name()).getName();
                // The directory and file name passed here are the same pair that f later stores as
                // the meter image path.
                new d.d.a.j.a_2<File>(imgUrl).a(new d.d.a.c.b_2(StoragePaths.meterImagesDir, imageFileName) {
                    @Override
                    public void d() {
                        progress.dismiss();
                    }

                    @Override
                    public void e(d.d.a.j.c.e_2<File, ? extends d.d.a.j.c.e_2> request) {
                        progress.show();
                    }

                    // c keeps the parent behaviour through super.c before dismissing the spinner.
                    @Override
                    public void c(d.d.a.i.d_2<File> response) {
                        super.c(response);
                        progress.dismiss();
                    }

                    @Override
                    public void f(d.d.a.i.d_2<File> response) {
                        progress.dismiss();
                        // The stored path is built from the same directory and name given to the
                        // b_2 subclass, not taken from the response.
                        PrefStore.getInstance(ImageOnlineAdapter.this.activity).putString2("meter_image_file", StoragePaths.meterImagesDir + "/" + imageFileName);
                        Intent changeIntent = new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_CHANGE");
                        ImageOnlineAdapter.this.activity.sendBroadcast(changeIntent);
                        Toast.makeText(ImageOnlineAdapter.this.activity, R.string.meter_image_using_ok, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void b(d.d.a.i.c_2 downloadProgress) {
                    }
                });
            }
        });

        return view;
    }
}
