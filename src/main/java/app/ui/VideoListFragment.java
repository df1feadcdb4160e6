/*
 * Inflates a list layout. Only when the network is connected does it collect files from the
 * startup video directory and send a timed request for the video list, giving VideoListCallback
 * the progress dialog and file list. Otherwise it shows a network unavailable toast. The view is
 * returned in both cases, and the list has no adapter until the callback sets one.
 */
package app.ui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.prefs.AppHelper;
import app.storage.paths.StoragePaths;
import app.util.AppUtils;

import com.hondamaster.pro.R;

import java.io.File;
import java.util.LinkedList;

public class VideoListFragment extends Fragment {


    /**
     * Public so VideoListCallback can set its adapter. It is assigned in onCreateView before the
     * request goes out.
     */
    public ListView listView ;
    public View rootView;


    public VideoListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_list_view,container,false);
            listView = rootView.findViewById(R.id.list_view);

        if(AppUtils.isNetworkConnected(getActivity())){
            // The local files are gathered before the request is sent, so they are ready to hand
            // to the adapter alongside the online entries.
            LinkedList<File> filesList = new LinkedList<>();
            File rootDir = new File(StoragePaths.startupVideoDir);
            AppUtils.collectMp4Files(filesList,rootDir, StoragePaths.startupVideoPath);
            ProgressDialog progressDialog = AppHelper.createProgressDialog(getActivity(),getActivity().getString(R.string.loading));
            String url = "service.example/video/list/";
            url = AppHelper.buildTimedUrl(url);
            d.d.a.j.a_2<String> request = new d.d.a.j.a_2<>(url);
            request.a(new VideoListCallback(this,progressDialog,filesList));
        }else{
            Toast.makeText(getActivity(),R.string.network_is_not_available,Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

}
