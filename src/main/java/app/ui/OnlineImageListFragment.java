/*
 * Inflates the list layout and, when a network connection is reported, creates a loading dialog.
 * It then hands a URL built by AppHelper.buildKeyUrl, with "&type=0" appended, and an
 * OnlineImageListCallback to a new a_2. Offline, it shows a toast and no request is made.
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

import app.adapter.ImageOnlineAdapter;
import app.prefs.AppHelper;
import app.util.AppUtils;

import com.hondamaster.pro.R;

public class OnlineImageListFragment extends Fragment {
    public View rootView;

    /**
     * Stays null until OnlineImageListCallback's f parses a response successfully, so it remains
     * null offline or after a failed parse.
     */
    public ImageOnlineAdapter adapter = null;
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

        if (AppUtils.isNetworkConnected(getActivity())) {
            // Created but not shown; the callback's e shows it, and its f and c dismiss it.
            ProgressDialog progressDialog = AppHelper.createProgressDialog(getActivity(), getActivity().getString(R.string.loading));

            String url = AppHelper.buildKeyUrl("service.example/image/list/") + "&type=0";
            new d.d.a.j.a_2<String>(url).a(new OnlineImageListCallback(this, progressDialog));
        } else {
            Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }
}
