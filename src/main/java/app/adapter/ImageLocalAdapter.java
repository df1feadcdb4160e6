/*
 * Builds one list row per image file stored locally, previewing it with Glide and offering delete
 * and use buttons. Using an image first checks the custom_meter_image feature and a 5 MiB size
 * limit. It then copies the file into the meter images directory, saves that copy's path under
 * meter_image_file and broadcasts a change action. Delete goes through a confirm dialog that
 * removes the file first and then the row from the shared items list.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefStore;
import app.storage.paths.StoragePaths;

import cn.norlelin.hondamaster.bean.ImageLocalItem;

import com.hondamaster.pro.R;

import app.util.AppUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.LinkedList;

public class ImageLocalAdapter extends BaseAdapter {
    /**
     * The caller's list itself; deletions here remove entries from it directly.
     */
    public LinkedList<ImageLocalItem> items;
    public Activity activity;

    public ImageLocalAdapter(LinkedList<ImageLocalItem> items, Activity activity) {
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
        // Positions double as ids, so they change once a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageLocalItem item = this.items.get(position);
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view = inflater.inflate(R.layout.image_local_item, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        Button delete = (Button) view.findViewById(R.id.delete);
        Button using = (Button) view.findViewById(R.id.using);

        title.setText(item.getImageName());
        // The extension check ignores case, so "photo.GIF" is also loaded as an animated gif.
        if (item.getImageName().toLowerCase().endsWith(".gif")) {
            // load the file as an animated gif
            Glide.with(view.getContext()).load(item.getImagePath()).asGif().into(icon);
        } else {
            Glide.with(view.getContext()).load(item.getImagePath()).into(icon);
        }

        // The row's position is captured now and later used as the index to remove.
        delete.setOnClickListener(new ImageDeleteClickListener(this, item, position));

        using.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFeatureAllowed("custom_meter_image")) {
                    AppUtils.showPrivilegeDialog(ImageLocalAdapter.this.activity);
                    return;
                }
                File file = new File(item.getImagePath());
                // A missing source file makes the click do nothing, with no message.
                if (file.exists()) {
                    // The limit is 5 * 1024 * 1024 = 5,242,880 bytes; a file of exactly that size
                    // is still accepted because the test is strictly greater.
                    if (file.length() > 5 * 1024 * 1024) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImageLocalAdapter.this.activity);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(R.string.local_image_file_size_too_large_hint);
                        builder.setPositiveButton(R.string.confirm, null);
                        builder.show();
                    } else {
                        // The copy keeps the image's own name, and the stored preference then
                        // points at the copy in the meter images directory rather than at the
                        // original location.
                        AppUtils.copyFile(item.getImagePath(), StoragePaths.meterImagesDir + "/" + item.getImageName());
                        PrefStore.getInstance(ImageLocalAdapter.this.activity).putString2("meter_image_file", StoragePaths.meterImagesDir + "/" + item.getImageName());
                        // The broadcast follows the preference write, so a receiver reading
                        // meter_image_file sees the new path.
                        Intent changeIntent = new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_CHANGE");
                        ImageLocalAdapter.this.activity.sendBroadcast(changeIntent);
                        Toast.makeText(ImageLocalAdapter.this.activity, R.string.meter_image_using_ok, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Carries the adapter, item and position so the nested confirm listener can delete the file
     * and the matching row.
     */
    public class ImageDeleteClickListener implements View.OnClickListener {
        public final ImageLocalAdapter adapter;
        public final ImageLocalItem item;
        public final int position;

        public ImageDeleteClickListener(ImageLocalAdapter adapter, ImageLocalItem item, int position) {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.delete_file_confirm_hint);
            // The file is deleted only from the positive button; cancel closes the dialog without
            // changes.
            builder.setPositiveButton(R.string.confirm, new ImageDeleteConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }

        public class ImageDeleteConfirmListener implements DialogInterface.OnClickListener {
            public final ImageDeleteClickListener clickListener;

            public ImageDeleteConfirmListener(ImageDeleteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            public void onClick(DialogInterface dialog, int which) {
                File file = new File(this.clickListener.item.getImagePath());
                // The row is removed only after the file is actually gone; a missing or
                // undeletable file leaves the list unchanged.
                if (file.exists() && file.delete()) {
                    this.clickListener.adapter.items.remove(this.clickListener.position);
                    this.clickListener.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
