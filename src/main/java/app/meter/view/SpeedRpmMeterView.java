/*
 * Shows either vehicle speed or engine rpm on the meter, depending on MeterService.speedData.
 * findViews binds both text views from rootView, and each loadImage call reads fresh CarData,
 * fills one view and hides the other.
 */
package app.meter.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.bean.CarData;
import cn.norlelin.hondamaster.service.MeterService;

import com.hondamaster.pro.R;

public class SpeedRpmMeterView extends BaseInfoMeterView {

    public TextView speedText;
    public TextView rpmText;

    public SpeedRpmMeterView(Context context) {
        super(context);
    }

    @Override
    public void findViews() {
        speedText = rootView.findViewById(R.id.tv_speed);
        rpmText = rootView.findViewById(R.id.tv_rpm);
    }

    @Override
    public void loadImage() {
        // Returns early only when both views are missing; if only one is, the NullPointerException
        // from using it is caught below.
        if (speedText == null && rpmText == null) {
            return;
        }
        try {
            int textColor = getResources().getColor(MeterService.textColor);
            CarData carData = MyApplication.getRidgeService().getCarData();
            // 0 selects speed; any other value selects rpm.
            if (MeterService.speedData == 0) {
                int speed = carData.getSpeed();
                speedText.setText(String.valueOf(speed));
                // Speeds above 120 turn red; exactly 120 still uses the theme color.
                if (speed > 120) {
                    speedText.setTextColor(Color.RED);
                } else {
                    speedText.setTextColor(textColor);
                }
                speedText.setVisibility(View.VISIBLE);
                rpmText.setVisibility(View.GONE);
            } else {
                rpmText.setText(String.valueOf(carData.getRpm()));
                rpmText.setTextColor(textColor);
                rpmText.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getMeterRootLayoutId() {
        // Unlisted models, including an empty string, get the generic layout; carModel must be
        // non-null for the String switch.
        switch (carModel) {
            case "breeze":
            case "crv":
                return R.layout.custom_meter_crv_speed;
            case "civic": 
            case "civic2": 
                return R.layout.custom_meter_civic_speed;
            case "avancier":
            case "cdx": 
            case "urv": 
                return R.layout.custom_meter_avancier_speed;
            default:
                return R.layout.custom_meter_unknown;
        }
    }
}
