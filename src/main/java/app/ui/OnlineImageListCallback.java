/*
 * Callback for OnlineImageListFragment's request. Its e shows the fragment's loading dialog. Its f
 * closes the dialog, parses the string in response.a as a JSON list of ImageOnlineItem, and
 * installs the adapter on the fragment's list. Its c closes the dialog and shows a network-error
 * toast.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.ProgressDialog;

import app.adapter.ImageOnlineAdapter;
import app.prefs.AppHelper;

import cn.norlelin.hondamaster.bean.ImageOnlineItem;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class OnlineImageListCallback extends d.d.a.c.c_2 {
    public final OnlineImageListFragment fragment;
    public final ProgressDialog progressDialog;

    public OnlineImageListCallback(OnlineImageListFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void e(d.d.a.j.c.e_2<String, ? extends d.d.a.j.c.e_2> request) {
        progressDialog.show();
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        progressDialog.dismiss();

        // Replaced by the parse result; nothing is shown from it if parsing throws.
        LinkedList<ImageOnlineItem> images = new LinkedList<ImageOnlineItem>();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<LinkedList<ImageOnlineItem>>() {
            }.getType();
            images = gson.fromJson(response.a, type);

            // Kept in fragment.adapter as well as set on the list, so the fragment holds the
            // adapter after a successful parse.
            fragment.adapter = new ImageOnlineAdapter(images, fragment.getActivity());
            fragment.listView.setAdapter(fragment.adapter);
        } catch (Exception e) {
            // Any parse or adapter exception leads only to the toast, and fragment.adapter keeps
            // its previous value.
            AppHelper.showNetworkErrorToast(fragment.getActivity());
        }
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        progressDialog.dismiss();

        AppHelper.showNetworkErrorToast(fragment.getActivity());
        super.c(response);
    }
}
