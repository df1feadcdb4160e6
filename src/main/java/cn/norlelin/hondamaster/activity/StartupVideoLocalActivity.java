/*
 * Lists locally stored videos. The activity adds one fragment, which inflates a list layout and
 * hands its ListView to a background loader that fills it.
 */
package cn.norlelin.hondamaster.activity;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.ui.task.LocalVideoLoader;
import app.ui.BaseToolbarActivity;

import com.hondamaster.pro.R;

public class StartupVideoLocalActivity extends BaseToolbarActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_startup_video_local;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation. On recreation the framework restores the fragment
        // itself, and adding another one would stack a duplicate in frameLayout.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayout, new LocalVideoFragment()).commit();
        }

    }

    public static class LocalVideoFragment extends Fragment {

        public View rootView;
        public ListView listView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
            listView = rootView.findViewById(R.id.list_view);
            // THREAD_POOL_EXECUTOR lets this loader run alongside other AsyncTasks instead of
            // waiting in the default serial queue. A loader starts each time the view is created.
            new LocalVideoLoader(getActivity(), listView, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return rootView;
        }
    }
}
