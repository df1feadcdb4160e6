/*
 * Shows turn-by-turn guidance on a dashboard meter whose layout depends on the car model. The
 * public fields hold the latest guidance values, with -1 or an empty string meaning unset.
 * findViews binds the views from rootView that loadImage and resetData write to, so it must have
 * run before either of them. loadImage either draws the turn or road-sign icon, the distance,
 * camera, speed limit and road names, or, when neither icon code is set, clears them and shows the
 * waiting message. getRoadSignDrawable resolves the icon by building a drawable name, and
 * getMeterRootLayoutId picks the layout from carModel.
 */
package app.meter.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norlelin.hondamaster.service.MeterService;

import com.hondamaster.pro.R;

public class NaviMeterView extends BaseInfoMeterView {
    public ImageView turnIcon;
    public TextView segDistText;
    public TextView nextRoadText;
    public TextView curRoadText;
    public View trafficLayout;
    public ImageView[] laneIcons;
    public LinearLayout driveWayLayout;

    public TextView limitedSpeedText;
    public ImageView limitedSpeedIcon;

    public TextView cameraDistText;

    public ImageView cameraIcon;

    public TextView waitAmapText;

    public View speedCompactLayout;
    public TextView speedCompactText;

    /**
     * -1 is the unset value for every numeric field; loadImage treats turnType or roadSignType
     * above 0 as guidance being present, and resetData restores these defaults.
     */
    public int turnType = -1;
    public int roadSignType = -1;
    public int routeRemainDist = -1;
    public int segDist = -1; //距下一个路口
    public int cameraDist = -1;
    public int cameraType = -1;
    public int cameraSpeed = -1;
    public int limitedSpeed = -1;
    public int speedCompactValue = -1;
    /**
     * When this equals the label string tested in loadImage, it replaces the numeric distance;
     * null is allowed and falls through to the number.
     */
    public String segDistLabel = "";
    public String nextRoadName = "";
    public String curRoadName = "";

    public NaviMeterView(Context context) {
        super(context);
    }

    @Override
    public void findViews() {
        // Six fixed lane slots; index n holds the view with id iv_icon(n+1).
        laneIcons = new ImageView[6];
        turnIcon = rootView.findViewById(R.id.tv_turn_icon);
        curRoadText = rootView.findViewById(R.id.tv_cur_road);
        segDistText = rootView.findViewById(R.id.tv_seg_dist);
        nextRoadText = rootView.findViewById(R.id.tv_next_road);
        trafficLayout = rootView.findViewById(R.id.ll_traffic_layout);
        waitAmapText = rootView.findViewById(R.id.tv_wait_amap);
        cameraDistText = rootView.findViewById(R.id.tv_camera_dist);
        cameraIcon = rootView.findViewById(R.id.iv_camera);
        limitedSpeedIcon = rootView.findViewById(R.id.iv_limited_speed);
        limitedSpeedText = rootView.findViewById(R.id.tv_limited_speed_text);
        driveWayLayout = rootView.findViewById(R.id.ll_drive_way_layout);

        laneIcons[0] = rootView.findViewById(R.id.iv_icon1);
        laneIcons[1] = rootView.findViewById(R.id.iv_icon2);
        laneIcons[2] = rootView.findViewById(R.id.iv_icon3);
        laneIcons[3] = rootView.findViewById(R.id.iv_icon4);
        laneIcons[4] = rootView.findViewById(R.id.iv_icon5);
        laneIcons[5] = rootView.findViewById(R.id.iv_icon6);

        // For every other model the two speed views stay null, so loadImage repeats this exact
        // test before touching them.
        if (carModel.equals("avancier") || carModel.equals("urv") || carModel.equals("cdx")) {
            // 这些车型分屏有速度显示
            speedCompactLayout = rootView.findViewById(R.id.ll_speed_compact);
            speedCompactText = rootView.findViewById(R.id.tv_speed_compact);
        }
    }

    @Override
    public void loadImage() {
        try {
            // Resolved on every call, so a change to MeterService.textColor shows up on the next
            // refresh.
            int textColor = getResources().getColor(MeterService.textColor);
            // Either code alone is enough to show guidance; roadSignType wins over turnType inside
            // getRoadSignDrawable.
            if (turnType > 0 || roadSignType > 0) {
                turnIcon.setImageDrawable(getRoadSignDrawable(turnType, roadSignType));
                turnIcon.setColorFilter(textColor);

                // segDist is in meters, going by the unit labels chosen below; a negative value
                // leaves the previous distance text untouched.
                if (segDist >= 0) {
                    if (segDistLabel != null && segDistLabel.equals("现在")) {
                        segDistText.setText(Html.fromHtml(String.format("<b>%s</b>", segDistLabel)));
                    } else {
                        // Integer division truncates: 12345 m is shown as 12 km.
                        if (segDist >= 10000) {
                            segDistText.setText(Html.fromHtml(String.format("<b>%d</b><small><small><small><small> %s</small></small></small></small>", segDist / 1000, context.getString(R.string.after_name_km))));
                        } else if (segDist >= 1000) {
                            // Integer steps first, then float: 1580 / 100 = 15, 15 / 10f = 1.5,
                            // shown as "1.5"; 1599 also gives 1.5, so tenths are truncated, not
                            // rounded.
                            segDistText.setText(Html.fromHtml(String.format("<b>%.1f</b><small><small><small><small> %s</small></small></small></small>", segDist / 100 / 10f, context.getString(R.string.after_name_km))));
                        } else {
                            // Below 1000 the value is shown as whole meters, including 0.
                            segDistText.setText(Html.fromHtml(String.format("<b>%d</b><small><small><small><small> %s</small></small></small></small>", segDist, context.getString(R.string.after_name_meter))));
                        }
                    }
                    segDistText.setTextColor(textColor);
                }

                // A camera is shown only with a known type; the unset type -1 hides it.
                if (cameraType >= 0 && cameraType < cameraIconIds.length && cameraDist >= 0 && cameraDist < 1000) {
                    cameraDistText.setText(Html.fromHtml(String.format("<b>%d</b> <small><small>%s</small></small>", cameraDist, context.getString(R.string.after_name_meter))));
                    cameraIcon.setImageResource(cameraIconIds[cameraType]);
                    cameraDistText.setVisibility(View.VISIBLE);
                    cameraIcon.setVisibility(View.VISIBLE);
                    cameraDistText.setTextColor(textColor);
                } else {
                    cameraDistText.setVisibility(View.GONE);
                    cameraIcon.setVisibility(View.GONE);
                }
                // 限速
                if (limitedSpeed > 0 || cameraSpeed > 0) {
                    if (limitedSpeed > cameraSpeed) {
                        limitedSpeedText.setText(String.format("%d", limitedSpeed));
                    } else {
                        limitedSpeedText.setText(String.format("%d", cameraSpeed));
                    }
                    limitedSpeedText.setVisibility(View.VISIBLE);
                    limitedSpeedIcon.setVisibility(View.VISIBLE);
                } else {
                    limitedSpeedText.setVisibility(View.GONE);
                    limitedSpeedIcon.setVisibility(View.GONE);
                }

                // Empty names simply clear the text.
                nextRoadText.setText(nextRoadName);
                nextRoadText.setTextColor(textColor);
                curRoadText.setText(curRoadName);
                curRoadText.setTextColor(textColor);

                waitAmapText.setVisibility(View.GONE);
                trafficLayout.setVisibility(View.VISIBLE);

                if (carModel.equals("avancier") || carModel.equals("urv") || carModel.equals("cdx")) {
                    // 这些车型分屏有速度显示
                    speedCompactText.setText(String.valueOf(speedCompactValue));
                    speedCompactText.setTextColor(textColor);
                    speedCompactLayout.setVisibility(View.VISIBLE);
                }

            } else {
                // Clears the content but leaves camera and speed-limit visibility as set by the
                // last guidance refresh, since those views sit inside the hidden traffic layout or
                // keep their state.
                turnIcon.setImageDrawable(null);
                segDistText.setText("");
                nextRoadText.setText("");
                curRoadText.setText("");

                waitAmapText.setVisibility(View.VISIBLE);
                waitAmapText.setTextColor(textColor);
                trafficLayout.setVisibility(View.GONE);

                if (carModel.equals("avancier") || carModel.equals("urv") || carModel.equals("cdx")) {
                    // 这些车型分屏有速度显示
                    speedCompactLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only resets stored values and hides the lane layout with INVISIBLE, which keeps its space;
     * the other views keep showing old data until loadImage runs again.
     */
    public final void resetData() {
        turnType = -1;
        roadSignType = -1;
        routeRemainDist = -1;
        segDist = -1;
        cameraDist = -1;
        cameraType = -1;
        cameraSpeed = -1;
        limitedSpeed = -1;
        speedCompactValue = -1;
        segDistLabel = "";
        nextRoadName = "";
        curRoadName = "";
        driveWayLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a drawable name and looks it up by name; for example roadSignType 1 gives
     * "sou50_night_a530" and turnType 3 gives "sou3_night_a530". Returns null when no resource
     * matches or the lookup throws, which loadImage passes on and so clears the icon.
     */
    public final Drawable getRoadSignDrawable(int turnType, int roadSignType) {
        try {
            int iconId;
            if (roadSignType > 0) {
                // 路牌图标编号从 50 开始
                iconId = context.getResources().getIdentifier("sou" + (roadSignType + 49) + "_night_a530", "drawable", context.getPackageName());
            } else {
                // 65、66 使用偏移 5 后的图标
                if (turnType == 0x41 || turnType == 0x42) {
                    // turnType is the parameter here, so the field keeps its original value; 0x41
                    // becomes 70 and 0x42 becomes 71.
                    turnType = turnType + 5;
                }
                iconId = context.getResources().getIdentifier("sou" + turnType + "_night_a530", "drawable", context.getPackageName());
            }

            // getIdentifier returns 0 when no drawable has that name, so 0 leads to the null
            // result.
            if (iconId > 0) {
                return context.getResources().getDrawable(iconId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lane background drawables keyed by lane code 0x00 to 0x17; the codes mapped to 0 have no
     * drawable.
     */
    public final static SparseIntArray landBackIcons = new SparseIntArray();

    /**
     * Same keys as landBackIcons; for several codes the front table reuses the background
     * drawable.
     */
    public final static SparseIntArray landFrontIcons = new SparseIntArray();

    /**
     * Fee codes 0 to 3, where 0 maps to no drawable.
     */
    public final static SparseIntArray feeIcons = new SparseIntArray();

    /**
     * Indexed directly by cameraType, so valid types are 0 to 6; types 0, 1 and 3 share one icon.
     */
    public final int[] cameraIconIds = {
            R.drawable.widget_drawable_auto_ic_edog_camera_loading,
            R.drawable.widget_drawable_auto_ic_edog_camera_loading,
            R.drawable.widget_drawable_auto_ic_edog_traffic_loading,
            R.drawable.widget_drawable_auto_ic_edog_camera_loading,
            R.drawable.widget_drawable_auto_ic_edog_bus_loading,
            R.drawable.widget_drawable_auto_ic_edog_emergency_line_loading,
            R.drawable.widget_drawable_auto_ic_edog_bicycle_lane_loading
    };

    static {
        landBackIcons.append(0x00, R.drawable.global_image_landback_0);
        landBackIcons.append(0x01, R.drawable.global_image_landback_1);
        landBackIcons.append(0x02, R.drawable.global_image_landback_2);
        landBackIcons.append(0x03, R.drawable.global_image_landback_3);
        landBackIcons.append(0x04, R.drawable.global_image_landback_4);
        landBackIcons.append(0x05, R.drawable.global_image_landback_5);
        landBackIcons.append(0x06, R.drawable.global_image_landback_6);
        landBackIcons.append(0x07, R.drawable.global_image_landback_7);
        landBackIcons.append(0x08, R.drawable.global_image_landback_8);

        landBackIcons.append(0x09, R.drawable.global_image_landback_9);
        landBackIcons.append(0x0a, R.drawable.global_image_landback_a);
        landBackIcons.append(0x0b, R.drawable.global_image_landback_b);
        landBackIcons.append(0x0c, R.drawable.global_image_landback_c);
        landBackIcons.append(0x0d, R.drawable.global_image_landback_d);
        landBackIcons.append(0x0e, R.drawable.global_image_landback_e);
        landBackIcons.append(0x0f, 0);
        landBackIcons.append(0x10, R.drawable.global_image_landback_10);
        landBackIcons.append(0x11, R.drawable.global_image_landback_11);
        landBackIcons.append(0x12, R.drawable.global_image_landback_12);
        landBackIcons.append(0x13, R.drawable.global_image_landback_13);
        landBackIcons.append(0x14, R.drawable.global_image_landback_14);
        landBackIcons.append(0x15, R.drawable.global_image_landback_15);
        landBackIcons.append(0x16, 0);
        landBackIcons.append(0x17, R.drawable.global_image_landback_17);

        landFrontIcons.append(0x00, R.drawable.global_image_landfront_0);
        landFrontIcons.append(0x01, R.drawable.global_image_landfront_1);
        landFrontIcons.append(0x02, R.drawable.global_image_landback_2);
        landFrontIcons.append(0x03, R.drawable.global_image_landfront_3);
        landFrontIcons.append(0x04, R.drawable.global_image_landback_4);
        landFrontIcons.append(0x05, R.drawable.global_image_landfront_5);
        landFrontIcons.append(0x06, R.drawable.global_image_landback_6);
        landFrontIcons.append(0x07, R.drawable.global_image_landback_7);
        landFrontIcons.append(0x08, R.drawable.global_image_landfront_8);
        landFrontIcons.append(0x09, R.drawable.global_image_landback_9);
        landFrontIcons.append(0x0A, R.drawable.global_image_landback_a);
        landFrontIcons.append(0x0B, R.drawable.global_image_landback_b);
        landFrontIcons.append(0x0C, R.drawable.global_image_landback_c);
        landFrontIcons.append(0x0D, R.drawable.global_image_landback_d);
        landFrontIcons.append(0x0E, R.drawable.global_image_landback_e);
        landFrontIcons.append(0x0f, 0);
        landFrontIcons.append(0x10, R.drawable.global_image_landback_10);
        landFrontIcons.append(0x11, R.drawable.global_image_landback_11);
        landFrontIcons.append(0x12, R.drawable.global_image_landback_12);
        landFrontIcons.append(0x13, R.drawable.global_image_landback_13);
        landFrontIcons.append(0x14, R.drawable.global_image_landback_14);
        landFrontIcons.append(0x15, R.drawable.global_image_landfront_15);
        landFrontIcons.append(0x16, 0);
        landFrontIcons.append(0x17, R.drawable.global_image_landfront_17);

        feeIcons.append(0, 0);
        feeIcons.append(1, R.drawable.global_image_fee);
        feeIcons.append(2, R.drawable.global_image_etc);
        feeIcons.append(3, R.drawable.global_image_etc_fee_more);
    }

    @Override
    public int getMeterRootLayoutId() {
        // Switching on a String needs carModel to be non-null; any model not listed gets the
        // generic layout.
        switch (carModel) {
            case "breeze":
            case "crv":
                return R.layout.custom_meter_crv_navi;
            case "civic":
            case "civic2":
                return R.layout.custom_meter_civic_navi;
            case "avancier":
            case "cdx":
            case "urv":
                return R.layout.custom_meter_avancier_navi;
            default:
                return R.layout.custom_meter_unknown;
        }
    }
}
