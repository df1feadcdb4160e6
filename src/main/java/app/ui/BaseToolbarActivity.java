/*
 * Base activity that inflates the layout a subclass returns from layoutResId. If that layout holds
 * a back arrow or a toolbar title view, tapping either one finishes the activity. The title view
 * also shows the activity's title.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hondamaster.pro.R;

public abstract class BaseToolbarActivity extends Activity {

    /**
     * Set to this in onCreate and null before it, so listeners that use it as a context must run
     * after creation.
     */
    public Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = this;
        setContentView(layoutResId());

        ImageView arrowBackIcon = (ImageView) findViewById(R.id.arrow_back_icon);
        // Layouts without these views are allowed; each view is wired only when it is found.
        if (arrowBackIcon != null) {
            arrowBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            });
        }

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(getTitle());
            toolbarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            });
        }
    }

    /**
     * Called from onCreate before any view lookup, so it must return a layout id that is valid at
     * that point.
     */
    public abstract int layoutResId();
}
