/*
 * Container that inflates a screen-cast layout chosen by the stored car model and holds its image
 * view. The model is read from the "car_model" preference once, in the constructor, so a later
 * change needs a new instance.
 */
package app.meter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import app.prefs.PrefStore;

import cn.norlelin.hondamaster.MyApplication;

import com.hondamaster.pro.R;

public class ScreenCastMeterView extends AbsoluteLayout {

    public ImageView screenCast;
    public Context context;

    public ScreenCastMeterView(Context context) {
        super(context);
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(getMeterRootLayoutId(), this, true);
        // Null when the chosen layout has no view with this id, as with the generic fallback
        // layout if it lacks one.
        screenCast = rootView.findViewById(R.id.iv_screen_cast);
    }

    /**
     * A missing or empty model falls to the generic layout; models are grouped the same way as in
     * the other meter views.
     */
    private int getMeterRootLayoutId() {
        PrefStore preferences = PrefStore.getInstance(MyApplication.appContext);
        String carModel = preferences.getString("car_model", "");
        switch (carModel) {
            case "breeze":
            case "crv":
                return R.layout.custom_meter_crv_screen_cast;
            case "civic":
            case "civic2":
                return R.layout.custom_meter_civic_screen_cast;
            case "avancier":
            case "cdx":
            case "urv":
                return R.layout.custom_meter_avancier_screen_cast;
            default:
                return R.layout.custom_meter_unknown;
        }
    }
}
