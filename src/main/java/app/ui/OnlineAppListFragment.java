/*
 * Inflates the list layout and, when AppUtils reports a network connection, builds a loading
 * dialog and a URL from AppHelper.buildTimedUrl. It passes an OnlineAppListCallback to a new a_2
 * made from that URL, and that callback later fills listView. Offline, it shows a short toast and
 * leaves the list empty.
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
import app.util.AppUtils;

import com.hondamaster.pro.R;

public class OnlineAppListFragment extends Fragment {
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

        if (AppUtils.isNetworkConnected(getActivity())) {
            // Only created here; showing it is left to the callback's e, and its f and c dismiss
            // it.
            ProgressDialog progressDialog = AppHelper.createProgressDialog(getActivity(), getActivity().getString(R.string.loading));

            String url = AppHelper.buildTimedUrl("service.example/app/list/");
            // listView is assigned above, before the callback that fills it exists.
            new d.d.a.j.a_2<String>(url).a(new OnlineAppListCallback(this, progressDialog));
        } else {
            Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }
}
