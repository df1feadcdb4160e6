/*
 * Fragment that inflates its layout, looks up the list in it, and hands the list to
 * LocalVideoLoader together with the activity and a true flag. rootView and listView are only set
 * inside onCreateView and stay null until it runs.
 */
package app.ui;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.ui.task.LocalVideoLoader;

import com.hondamaster.pro.R;

public class ListViewFragment extends Fragment {

    public ListView listView;
    public View rootView;

    public ListViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        listView = (ListView) rootView.findViewById(R.id.list_view);
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new LocalVideoLoader(getActivity(), listView, true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

}
