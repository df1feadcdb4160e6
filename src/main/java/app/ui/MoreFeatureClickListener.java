/*
 * Starts MoreFeatureActivity from the main activity, using its hostActivity as the intent's
 * context.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cn.norlelin.hondamaster.activity.MainActivity;
import cn.norlelin.hondamaster.activity.MoreFeatureActivity;

public class MoreFeatureClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;

    public MoreFeatureClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // hostActivity must already be set when the click happens, because the intent takes its
        // package from it.
        mainActivity.startActivity(new Intent(mainActivity.hostActivity,
                MoreFeatureActivity.class));
    }
}
