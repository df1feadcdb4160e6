/*
 * Fetches online video entries and shows them in the fragment's list. The progress dialog is shown
 * by e and dismissed in both c and f, and c also shows the network error toast. f parses
 * response.a as a JSON list of VideoOnlineItem. It passes that list, the host activity and the
 * local file list to a new OnlineVideoAdapter set on fragment.listView. A parse failure shows the
 * same network error toast.
 */
package app.ui;

import android.app.ProgressDialog;

import app.adapter.OnlineVideoAdapter;
import app.prefs.AppHelper;

import cn.norlelin.hondamaster.bean.VideoOnlineItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.LinkedList;

public class VideoListCallback extends d.d.a.c.c_2 {
    public final VideoListFragment fragment;
    public final ProgressDialog progressDialog;
    /**
     * Files collected by the fragment before the request, passed through unchanged to the adapter.
     */
    public final LinkedList<File> videoList;
    public VideoListCallback(VideoListFragment fragment, ProgressDialog progressDialog, LinkedList<File> videoList) {
        super();
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.videoList = videoList;
    }

    @Override
    public void e(d.d.a.j.c.e_2<String, ? extends d.d.a.j.c.e_2> request) {
        progressDialog.show();
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        progressDialog.dismiss();
        AppHelper.showNetworkErrorToast(fragment.getActivity());
        super.c(response);
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        progressDialog.dismiss();
        LinkedList<VideoOnlineItem> onlineList = new LinkedList<>();
        try {
            onlineList = new Gson().fromJson(response.a, new TypeToken<LinkedList<VideoOnlineItem>>() {}.getType());
            OnlineVideoAdapter adapter = new OnlineVideoAdapter(onlineList,fragment.getActivity(),videoList);
            fragment.listView.setAdapter(adapter);
        }catch (Exception e){
            AppHelper.showNetworkErrorToast(fragment.getActivity());
        }
    }
}
