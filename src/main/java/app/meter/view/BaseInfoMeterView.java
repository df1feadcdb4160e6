/*
 * Abstract base for meter screens that show a configurable set of vehicle readings beside subclass
 * content. The constructor reads the saved car model, inflates the subclass layout into this view,
 * and looks up a layout, icon and text view for each of seven readings. It then calls findViews
 * and loadImage. updateInfo takes a stored list key, hides every row, then shows and fills only
 * the rows whose ids the list holds, tinting them with MeterService's current text color. The CPU
 * row's text is set only by setCpuPercent, so that call and updateInfo work independently.
 */
package app.meter.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.AppHelper;
import app.prefs.PrefStore;
import app.util.AppUtils;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.bean.CarData;
import cn.norlelin.hondamaster.service.MeterService;

import com.hondamaster.pro.R;

import java.util.List;

public abstract class BaseInfoMeterView extends AbsoluteLayout {

    public Context context;
    public String carModel = "";
    public String kmUnit;
    public String fuelUnit;
    public View rootView;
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

    public BaseInfoMeterView(Context context) {
        super(context);
        this.context = context;
        // Set before inflation because subclasses switch on it in getMeterRootLayoutId.
        this.carModel = PrefStore.getInstance(MyApplication.appContext).getString("car_model", "");

        kmUnit = this.context.getString(R.string.km);
        fuelUnit = this.context.getString(R.string.lkm);

        // Attached to this view; ids missing from the chosen layout leave their fields null, and
        // updateInfo's catch block then absorbs the resulting exception.
        rootView = LayoutInflater.from(this.context).inflate(getMeterRootLayoutId(), this, true);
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

        // Runs after the shared lookups so subclass hooks can rely on rootView; subclass field
        // initializers run only after these calls return.
        findViews();
        loadImage();
    }

    public abstract void findViews();

    public abstract int getMeterRootLayoutId();

    public abstract void loadImage();

    /**
     * %% is a literal percent sign, so 42 becomes "42%". The null check allows layouts without a
     * CPU text view; the row's visibility and color are left to updateInfo.
     */
    public void setCpuPercent(int p)
    {
        if (cpuText != null)
        {
            cpuText.setText(String.format("%s%%", String.valueOf(p)));
        }
    }

    /**
     * Takes a key for AppHelper.getIntList, not the ids themselves. Ids 0 to 6 select distance to
     * empty, coolant temperature, voltage, CPU, current distance and the two fuel averages; other
     * ids match no branch, and a duplicate just repeats the same update. Rows appear in the
     * layout's order, not the list's.
     */
    public void updateInfo(String vehicleInfoLayoutType)
    {
        // Any exception here, such as a null row view, is logged and skips the remaining rows as
        // well as the final reveal of vehicleInfoLayout.
        try {
            // MeterService.textColor holds a color resource id, resolved here to a color value
            // used for both the text and the icon tint.
            int textColor = getResources().getColor(MeterService.textColor);

            // Every row is hidden first so that rows dropped from the list disappear on the next
            // call.
            distanceToEmptyLayout.setVisibility(GONE);
            coolantTempLayout.setVisibility(GONE);
            voltageLayout.setVisibility(GONE);
            cpuLayout.setVisibility(GONE);
            currentDistanceLayout.setVisibility(GONE);
            avgFuelEffLayout.setVisibility(GONE);
            avgFuelEffALayout.setVisibility(GONE);

            List<Integer> idList = AppHelper.getIntList(vehicleInfoLayoutType);
            CarData cd = MyApplication.getRidgeService().getCarData();
            for (Integer id : idList)
            {
                if (id == 0)
                {
                    //剩余里程
                    distanceToEmptyLayout.setVisibility(VISIBLE);
                    distanceToEmptyText.setText(String.format("%s %s", String.valueOf(cd.getDistanceToEmpty()), kmUnit));
                    distanceToEmptyText.setTextColor(textColor);
                    distanceToEmptyIcon.setColorFilter(textColor);
                }
                if (id == 1)
                {
                    coolantTempLayout.setVisibility(VISIBLE);
                    coolantTempText.setText(String.format("%s %s", String.valueOf(cd.getCoolantTemp()), context.getString(R.string.centigrade)));
                    coolantTempText.setTextColor(textColor);
                    coolantTempIcon.setColorFilter(textColor);
                }
                if (id == 2)
                {
                    voltageLayout.setVisibility(VISIBLE);
                    // %.1f follows the default locale, so the decimal separator may be a comma.
                    voltageText.setText(String.format("%.1f %s", cd.getVoltage(), context.getString(R.string.voltage)));
                    voltageText.setTextColor(textColor);
                    voltageIcon.setColorFilter(textColor);
                }
                if (id == 3)
                {
                    cpuLayout.setVisibility(VISIBLE);
                    //cpuText的文字由setCpuPercent设置
                    cpuText.setTextColor(textColor);
                    cpuIcon.setColorFilter(textColor);
                }
                if (id == 4)
                {
                    // The value is in tenths. -1 shows "--.-" with no unit, and 1234 shows "123.4"
                    // plus kmUnit. Above 10000, integer division drops the decimal, so 12345 shows
                    // "1234". Exactly 10000 still takes the decimal branch and shows "1000.0".
                    int cur = cd.getCurrentDistance();
                    String dm = "";
                    if (cur < 0)
                    {
                        dm = "--.-";
                    }
                    else if ( cur > 10000)
                    {
                        dm = String.format("%d %s", cur / 10, kmUnit);
                    }
                    else
                    {
                        dm = String.format("%.1f %s", cur / 10f, kmUnit);
                    }
                    currentDistanceLayout.setVisibility(VISIBLE);
                    // Html.fromHtml parses the string as markup, so tags or entities inside kmUnit
                    // render rather than print.
                    currentDistanceText.setText(Html.fromHtml(dm));
                    currentDistanceText.setTextColor(textColor);
                    currentDistanceIcon.setColorFilter(textColor);
                }
                if (id == 5)
                {
                    int fe = cd.getAvgFuelEff();
                    avgFuelEffLayout.setVisibility(VISIBLE);
                    // Also in tenths: 85 shows "8.5" with fuelUnit, while zero or a negative value
                    // counts as no data and shows "--.-".
                    if (fe > 0)
                    {
                        avgFuelEffText.setText(Html.fromHtml(String.format("%.1f %s", fe / 10f, fuelUnit)));
                    }
                    else
                    {
                        avgFuelEffText.setText("--.-");
                    }
                    avgFuelEffText.setTextColor(textColor);
                    avgFuelEffIcon.setColorFilter(textColor);
                }
                if (id == 6)
                {
                    // Same tenths rule as the other average, with zero or below shown as "--.-".
                    int fa = cd.getAvgFuelEffA();
                    avgFuelEffALayout.setVisibility(VISIBLE);
                    if (fa > 0)
                    {
                        avgFuelEffAText.setText(Html.fromHtml(String.format("%.1f %s", fa / 10f, fuelUnit)));
                    }
                    else
                    {
                        avgFuelEffAText.setText("--.-");
                    }
                    avgFuelEffAText.setTextColor(textColor);
                    avgFuelEffAIcon.setColorFilter(textColor);
                }
            }
            // Reached only when every requested row updated without throwing.
            vehicleInfoLayout.setVisibility(VISIBLE);
        } catch (Exception e) {
            AppUtils.writeLog(e.getMessage());
            e.printStackTrace();
        }
    }
}
