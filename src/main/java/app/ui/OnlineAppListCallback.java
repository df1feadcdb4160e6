/*
 * Callback for the request started by OnlineAppListFragment. Its e shows the loading dialog the
 * fragment made. Its f closes the dialog and parses the string in response.a as a JSON list of
 * AppOnlineItem for the fragment's list. Its c closes the dialog and shows a network-error toast.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.ProgressDialog;

import app.adapter.AppOnlineAdapter;
import app.prefs.AppHelper;

import cn.norlelin.hondamaster.bean.AppOnlineItem;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class OnlineAppListCallback extends d.d.a.c.c_2 {
    public final OnlineAppListFragment fragment;
    public final ProgressDialog progressDialog;

    public OnlineAppListCallback(OnlineAppListFragment fragment, ProgressDialog progressDialog) {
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

        // This empty list is replaced by the parse result, and it is never shown if parsing
        // throws.
        LinkedList<AppOnlineItem> apps = new LinkedList<AppOnlineItem>();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<LinkedList<AppOnlineItem>>() {
            }.getType();
            apps = gson.fromJson(response.a, type);

            AppOnlineAdapter adapter = new AppOnlineAdapter(apps, fragment.getActivity());
            fragment.listView.setAdapter(adapter);
        } catch (Exception e) {
            AppHelper.showNetworkErrorToast(fragment.getActivity());
        }
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        progressDialog.dismiss();

        AppHelper.showNetworkErrorToast(fragment.getActivity());
        // The superclass's c still runs after the toast.
        super.c(response);
    }
}
