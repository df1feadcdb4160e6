/*
 * Abstract base for meter screens that pair a horizontal bar gauge with a block of vehicle info
 * rows. The constructor reads the saved car model and inflates the layout id chosen by the
 * subclass into this view. It then looks up each shared widget by id, builds the gauge, and calls
 * the subclass hooks findViews and loadImage in that order. These hooks run inside the base
 * constructor, so subclass field initializers execute afterwards and would overwrite anything
 * findViews assigned to a field that has an initializer.
 */
package app.meter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.PrefStore;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.MeterService;

import com.hondamaster.pro.R;

public abstract class BaseGaugeMeterView extends AbsoluteLayout {

    public Context context;
    public String carModel = "";
    public String kmUnit;
    public String lkmUnit;
    public View rootView;

    public TextView avgFuelATextView;
    public TextView avgFuelALabel;
    public TextView avgFuelTextView;
    public TextView avgFuelLabel;

    public LinearLayout rpmProgressBar;
    public ProgressScaleView gaugeView;

    public View vehicleInfoLayout;

    public View distanceToEmptyLayout;
    public ImageView distanceToEmptyIcon;
    public TextView distanceToEmptyText;

    public View coolantTempLayout;
    public ImageView coolantTempIcon;
    public TextView coolantTempText;

    public View voltageLayout;
    public ImageView voltageIcon;
    public TextView voltageText;

    public View cpuLayout;
    public ImageView cpuIcon;
    public TextView cpuText;

    public View currentDistanceLayout;
    public ImageView currentDistanceIcon;
    public TextView currentDistanceText;

    public View avgFuelEffLayout;
    public ImageView avgFuelEffIcon;
    public TextView avgFuelEffText;

    public View avgFuelEffALayout;
    public ImageView avgFuelEffAIcon;
    public TextView avgFuelEffAText;

    public BaseGaugeMeterView(Context context) {
        super(context);
        this.context = context;

        // Must be set before the inflation below, since getMeterRootLayoutId switches on this
        // value; with no saved model it stays empty and the shown subclasses fall back to their
        // unknown layout.
        this.carModel = PrefStore.getInstance(MyApplication.appContext).getString("car_model", "");

        kmUnit = this.context.getString(R.string.km);
        lkmUnit = this.context.getString(R.string.lkm);

        // attachToRoot is true, so the inflated tree becomes a child of this view and the call
        // returns this view itself; every lookup below searches that tree, and an id absent from
        // the chosen layout leaves its field null.
        rootView = LayoutInflater.from(this.context).inflate(getMeterRootLayoutId(), this, true);

        avgFuelATextView = (TextView) rootView.findViewById(R.id.avg_fuel_a);
        avgFuelALabel = (TextView) rootView.findViewById(R.id.avg_fuel_a_text);

        avgFuelTextView = (TextView) rootView.findViewById(R.id.avg_fuel);
        avgFuelLabel = (TextView) rootView.findViewById(R.id.avg_fuel_text);

        rpmProgressBar = (LinearLayout) rootView.findViewById(R.id.ll_rpm_progress_bar);
        // Runs only after rpmProgressBar is found, because setupGauge puts the new gauge into it.
        setupGauge();

        vehicleInfoLayout = rootView.findViewById(R.id.rl_custom_meter_vehicle_info_layout);

        distanceToEmptyLayout = rootView.findViewById(R.id.ll_distance_to_empty);
        distanceToEmptyIcon = rootView.findViewById(R.id.iv_distance_to_empty);
        distanceToEmptyText = rootView.findViewById(R.id.tv_distance_to_empty);

        coolantTempLayout = rootView.findViewById(R.id.ll_coolant_temp);
        coolantTempIcon = rootView.findViewById(R.id.iv_coolant_temp);
        coolantTempText = rootView.findViewById(R.id.tv_coolant_temp);

        voltageLayout = rootView.findViewById(R.id.ll_voltage);
        voltageIcon = rootView.findViewById(R.id.iv_voltage);
        voltageText = rootView.findViewById(R.id.tv_voltage);

        cpuLayout = rootView.findViewById(R.id.ll_cpu);
        cpuIcon = rootView.findViewById(R.id.iv_cpu);
        cpuText = rootView.findViewById(R.id.tv_cpu);

        currentDistanceLayout = rootView.findViewById(R.id.ll_current_distance);
        currentDistanceIcon = rootView.findViewById(R.id.iv_current_distance);
        currentDistanceText = rootView.findViewById(R.id.tv_current_distance);

        avgFuelEffLayout = rootView.findViewById(R.id.ll_avg_fuel_eff);
        avgFuelEffIcon = rootView.findViewById(R.id.iv_avg_fuel_eff);
        avgFuelEffText = rootView.findViewById(R.id.tv_avg_fuel_eff);

        avgFuelEffALayout = rootView.findViewById(R.id.ll_avg_fuel_eff_a);
        avgFuelEffAIcon = rootView.findViewById(R.id.iv_avg_fuel_eff_a);
        avgFuelEffAText = rootView.findViewById(R.id.tv_avg_fuel_eff_a);

        // Subclass hooks run last so they can use rootView and the shared fields; in the shown
        // subclasses loadImage draws into the view that findViews looks up, so this order matters.
        findViews();
        loadImage();
    }

    /**
     * Builds a fresh gauge on each call and replaces the bar's contents, so calling it again after
     * MeterService.progressBarData changes swaps the scale. Modes 0, 1 and 2 set the maximum to
     * 8000, 240 and 160; any other value leaves maxValue and scaleMode as the new gauge was
     * constructed.
     */
    public void setupGauge() {
            gaugeView = new ProgressScaleView(context);
            // Width fills the parent; the height of 80 is in raw pixels, as LayoutParams sizes
            // are.
            gaugeView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    80));
            if (MeterService.progressBarData == 0) {
                //rpm
                gaugeView.maxValue = 8000;
                gaugeView.scaleMode = 0;
            } else if (MeterService.progressBarData == 1) {
                //km/h
                gaugeView.maxValue = 240;
                gaugeView.scaleMode = 1;
            } else if (MeterService.progressBarData == 2) {
                //Coolant Temp
                gaugeView.maxValue = 160;
                gaugeView.scaleMode = 2;
            }
            // Clearing first keeps exactly one gauge in the bar even when this method is called
            // repeatedly.
            rpmProgressBar.removeAllViews();
            rpmProgressBar.addView(gaugeView);
    }

    public abstract void findViews();

    /**
     * Called from the base constructor before any subclass field is initialized, so it may rely
     * only on state the base class already set, such as carModel.
     */
    public abstract int getMeterRootLayoutId();

    public abstract void loadImage();
}
