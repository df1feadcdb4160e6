/*
 * Inflates the shared list layout and passes its list view, with the activity, to a
 * LocalImageLoadTask.
 */
package app.ui;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.ui.task.LocalImageLoadTask;

import com.hondamaster.pro.R;

public class ListTaskFragment extends Fragment {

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

        // The thread pool executor lets this task run alongside others rather than queue on
        // AsyncTask's serial default. Each new view starts a new task bound to the new list view.
        new LocalImageLoadTask(getActivity(), listView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

}
