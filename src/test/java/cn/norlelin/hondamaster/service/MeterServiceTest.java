/*
 * Runs MeterService against the cluster display and checks what its views show. setUp gives the
 * shared car object fixed readings (speed 130, rpm 2500, voltage 13.7 and so on) and stores the
 * civic model. startMeter turns on the chosen meters and starts the services, send() delivers an
 * intent and idles the main looper, and refresh() waits out the meter's periodic update.
 * ACTION_NEXT_CUSTOM_METER steps through the enabled meters and ACTION_CUSTOM_METER_STOP tears the
 * display down; tearDown clears running so the meter stops between tests.
 */
package cn.norlelin.hondamaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

import app.meter.view.BaseInfoMeterView;
import app.meter.view.NaviMeterView;
import app.prefs.PrefStore;
import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.activity.MeterScreenCastActivity;
import cn.norlelin.hondamaster.bean.CarData;
import com.hondamaster.pro.R;
import ridge.ipc.RidgeStandIn;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;
import standin.ScreenshotStandIn;

/** The custom meter on the cluster display, and the car data, info rows and lane icons it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RidgeServiceManagerShadow.class)
public class MeterServiceTest {
    private static final String P = "cn.norlelin.hondamaster.pro.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One shared instance: its readings and call log are set or cleared in setUp, so each test
     * starts from the same values.
     */
    private final RidgeStandIn car = RidgeStandIn.INSTANCE;
    private PrefStore prefs;
    private MeterService meter;

    @Before
    public void setUp() throws Exception {
        Hosts.start();
        prefs = PrefStore.getInstance(app);
        prefs.putString2("car_model", "civic");
        car.calls.clear();
        // These readings feed the expected texts: avgFuelEff 72 shows as 7.2 L/100km,
        // currentDistance 1234 as 123.4 km, and avgFuelEffA 0 as dashes.
        car.speed = 130;
        car.rpm = 2500;
        car.coolantTemp = 88;
        car.voltage = 13.7f;
        car.distanceToEmpty = 420;
        car.currentDistance = 1234;
        car.avgFuelEff = 72;
        car.avgFuelEffA = 0;
    }

    @After
    public void tearDown() {
        if (meter != null) {
            meter.running = false;
        }
        Hosts.stop();
    }

    /** Starts the app's services with the given meters switched on (as their gated switches store them). */
    private void startMeter(String... enabled) throws Exception {
        for (String key : enabled) {
            prefs.putBoolean(key, true);
        }
        Hosts.runStartedServices();
        // The meter instance is kept so tearDown can stop it.
        meter = (MeterService) Hosts.services.get(MeterService.class.getName()).get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the meter's 200 ms refresh run (with room for a busy machine). */
    private void refresh() throws InterruptedException {
        // 600 ms spans three 200 ms refresh periods; the main looper is then idled so updates
        // queued there run.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.widget.TextView v) {
        return v.getText().toString();
    }

    @Test
    public void nextMeterCyclesModesOnClusterDisplayThenStops() throws Exception {
        startMeter("custom_meter_navi", "custom_meter_image", "custom_meter_speed", "screen_cast");
        Intent next = new Intent(P + "ACTION_NEXT_CUSTOM_METER");
        send(next);
        // The meter's root view sits on the cluster display, and the link was asked for it with
        // requestDisplay 66.
        assertEquals(Hosts.clusterDisplay, meter.rootLayout.getDisplay().getDisplayId());
        assertTrue(car.calls.contains("requestDisplay 66"));
        // The first press opens mode 0, the navigation meter, which shows its waiting text until
        // the map app sends guidance.
        assertEquals(0, meter.meterMode);
        assertEquals(View.VISIBLE, meter.naviView.getVisibility());
        assertEquals(View.VISIBLE, meter.naviView.waitAmapText.getVisibility());
        // guidance from the map app
        send(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND").putExtra("KEY_TYPE", 10001).putExtra("ICON", 2)
                .putExtra("SEG_REMAIN_DIS", 1299).putExtra("NEXT_ROAD_NAME", "Ring Road")
                .putExtra("LIMITED_SPEED", 60).putExtra("CAMERA_SPEED", 80).putExtra("CAMERA_TYPE", 2).putExtra("CAMERA_DIST", 300));
        // ICON 2 selects the turn drawable checked here. 1299 m shows as 1.2 km, so the tenths are
        // cut rather than rounded, while 300 m stays in metres.
        assertEquals(R.drawable.sou2_night_a530, shadowOf(meter.naviView.turnIcon.getDrawable()).getCreatedFromResId());
        assertEquals("1.2 km", text(meter.naviView.segDistText));
        assertEquals("Ring Road", text(meter.naviView.nextRoadText));
        // The speed text shows 80, the camera speed, not the LIMITED_SPEED of 60.
        assertEquals("80", text(meter.naviView.limitedSpeedText));
        assertEquals("300 m", text(meter.naviView.cameraDistText));
        assertEquals(View.GONE, meter.naviView.waitAmapText.getVisibility());
        // a camera distance without a camera type shows no camera, and the roads still refresh
        send(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND").putExtra("KEY_TYPE", 10001).putExtra("ICON", 2)
                .putExtra("NEXT_ROAD_NAME", "Exit 5").putExtra("CAMERA_DIST", 500));
        assertEquals("Exit 5", text(meter.naviView.nextRoadText));
        // CAMERA_DIST 500 without CAMERA_TYPE hides the camera distance, while the next road still
        // updates to Exit 5.
        assertEquals(View.GONE, meter.naviView.cameraDistText.getVisibility());

        send(next);
        assertEquals(1, meter.meterMode);
        assertEquals(View.GONE, meter.naviView.getVisibility());
        assertEquals(View.VISIBLE, meter.textMeterView.getVisibility());
        refresh();
        assertEquals("7.2 L/100km", text(meter.textMeterView.avgFuelTextView));
        assertEquals("--.- L/100km", text(meter.textMeterView.avgFuelATextView));
        // The rpm gauge progress is rpm over 8000: 2500 / 8000 = 0.3125.
        assertEquals(2500 / 8000f, meter.textMeterView.gaugeView.progress, 1e-6);

        send(next);
        assertEquals(2, meter.meterMode);
        refresh();
        assertEquals(View.VISIBLE, meter.speedView.getVisibility());
        assertEquals("130", text(meter.speedView.speedText));
        // At 130 the speed text is drawn red.
        assertEquals(Color.RED, meter.speedView.speedText.getCurrentTextColor());

        // A blue 40 × 24 frame is what the screenshot source returns while mode 3 runs.
        Bitmap screen = Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        ScreenshotStandIn.screen = screen;
        send(next);
        assertEquals(3, meter.meterMode);
        assertEquals(View.VISIBLE, meter.screenshotView.getVisibility());
        ImageView cast = meter.screenshotView.screenCast;
        // Polls up to 60 refreshes (about 36 s) until the cast view holds a bitmap.
        for (int i = 0; i < 60 && !(cast.getDrawable() instanceof BitmapDrawable); i++) {
            refresh();
        }
        // Pixel (200, 120) lies outside the 40 × 24 source, so the cast bitmap is enlarged from
        // the frame; the blue fill still reaches it.
        assertEquals(Color.BLUE, ((BitmapDrawable) cast.getDrawable()).getBitmap().getPixel(200, 120));
        // Cleared so the static frame does not leak into other tests.
        ScreenshotStandIn.screen = null;

        send(new Intent(P + "ACTION_CUSTOM_METER_STOP"));
        // Stopping releases the display on the link, drops the root view and clears running.
        assertTrue(car.calls.contains("releaseDisplay"));
        assertNull(meter.rootLayout);
        assertEquals(false, meter.running);
    }

    /** Without the cluster display the meter has nowhere to show: the service runs and shows nothing. */
    @Test
    public void noClusterDisplayShowsNoMeter() throws Exception {
        // Removing the display before the services start leaves the meter no target, so rootLayout
        // stays null after the next-meter broadcast.
        ShadowDisplayManager.removeDisplay(Hosts.clusterDisplay);
        startMeter("custom_meter_navi");
        send(new Intent(P + "ACTION_NEXT_CUSTOM_METER"));
        assertNull(meter.rootLayout);
    }

    /** The screen-cast quality chosen on its settings screen reaches the running meter. */
    @Test
    public void screenCastQualityReachesMeter() throws Exception {
        startMeter("screen_cast");
        MeterScreenCastActivity activity = Robolectric.setupActivity(MeterScreenCastActivity.class);
        ListPreference quality = (ListPreference) ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.frameLayout)).findPreference("screen_cast_quality");
        // Calls the list's change listener directly with "50", as choosing that entry would; the
        // meter then holds quality 50 as an int.
        quality.getOnPreferenceChangeListener().onPreferenceChange(quality, "50");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, meter.screenCastQuality);
    }

    @Test
    public void carDataCrossesRidgeParcelUnchanged() throws Exception {
        car.throttle = 37;
        car.avgFuelEffA = 65;
        // getCarData goes through the Ridge service, so each field read back must equal the value
        // set on car, including throttle and avgFuelEffA, which are set only here.
        CarData d = MyApplication.getRidgeService().getCarData();
        assertEquals(130, d.getSpeed());
        assertEquals(2500, d.getRpm());
        assertEquals(37, d.getThrottle());
        assertEquals(88, d.getCoolantTemp());
        // Zero delta: the float must come through the parcel bit for bit.
        assertEquals(13.7f, d.getVoltage(), 0f);
        assertEquals(420, d.getDistanceToEmpty());
        assertEquals(1234, d.getCurrentDistance());
        assertEquals(72, d.getAvgFuelEff());
        assertEquals(65, d.getAvgFuelEffA());
    }

    @Test
    public void infoItemsChooseRowsAndUnits() throws Exception {
        // as the gated multi-select lists store them
        prefs.putString2("navi_vehicle_info", "0|2|4");
        prefs.putString2("image_vehicle_info", "5|6|1");
        startMeter("custom_meter_navi", "custom_meter_image");
        // meter_id picks a meter directly: 0 for the navi meter, 1 for the image meter below.
        send(new Intent(P + "ACTION_NEXT_CUSTOM_METER").putExtra("meter_id", 0));
        refresh();
        BaseInfoMeterView navi = meter.naviView;
        // With 0|2|4 the navi meter shows distance to empty, voltage and trip distance, and hides
        // the coolant and fuel rows.
        assertEquals("420 km", text(navi.distanceToEmptyText));
        assertEquals("13.7 V", text(navi.voltageText));
        assertEquals("123.4 km", text(navi.currentDistanceText));
        assertEquals(View.GONE, navi.coolantTempLayout.getVisibility());
        assertEquals(View.GONE, navi.avgFuelEffLayout.getVisibility());
        // 12345 shows as 1234 km with the tenth dropped, whereas 1234 showed as 123.4 km.
        car.currentDistance = 12345;
        refresh();
        assertEquals("1234 km", text(navi.currentDistanceText));
        // A distance of -1 shows as --.- with no unit.
        car.currentDistance = -1;
        refresh();
        assertEquals("--.-", text(navi.currentDistanceText));

        // the image meter shows at most two rows, in the stored order
        send(new Intent(P + "ACTION_NEXT_CUSTOM_METER").putExtra("meter_id", 1));
        refresh();
        // From 5|6|1 only the first two entries show: both fuel rows, with avgFuelEffA 0 as --.-;
        // the coolant row stays hidden.
        assertEquals("7.2 L/100km", text(meter.textMeterView.avgFuelEffText));
        assertEquals(View.VISIBLE, meter.textMeterView.avgFuelEffALayout.getVisibility());
        assertEquals("--.-", text(meter.textMeterView.avgFuelEffAText));
        assertEquals(View.GONE, meter.textMeterView.coolantTempLayout.getVisibility());
    }

    @Test
    public void driveWayPicksLaneIcons() throws Exception {
        startMeter("custom_meter_navi");
        send(new Intent(P + "ACTION_NEXT_CUSTOM_METER"));
        NaviMeterView navi = meter.naviView;
        // back 10 + front 8 is a combined icon; back 10 + front 3 falls back to the back icon;
        // a plain lane takes its front icon, or its back icon when the front is 255
        send(new Intent(P + "ACTION_SHOW_DRIVE_WAY").putExtra("backLane", new int[]{10, 10, 1, 1})
                .putExtra("frontLane", new int[]{8, 3, 5, 255}));
        // Backgrounds follow position: left for the first lane, mid for inner lanes, right for the
        // last lane shown; with four lanes the fifth icon is hidden.
        assertLane(navi.laneIcons[0], R.drawable.global_image_landfront_a8, R.drawable.auto_widget_roadline_landback_bg_left);
        assertLane(navi.laneIcons[1], R.drawable.global_image_landback_a, R.drawable.auto_widget_roadline_landback_bg_mid);
        assertLane(navi.laneIcons[2], R.drawable.global_image_landfront_5, R.drawable.auto_widget_roadline_landback_bg_mid);
        assertLane(navi.laneIcons[3], R.drawable.global_image_landback_1, R.drawable.auto_widget_roadline_landback_bg_right);
        assertEquals(View.GONE, navi.laneIcons[4].getVisibility());
        assertEquals(View.VISIBLE, navi.driveWayLayout.getVisibility());
        // toll gates: more lanes than icons are cut to six; 255 is an empty gate
        send(new Intent(P + "ACTION_SHOW_DRIVE_WAY").putExtra("type", 1)
                .putExtra("tollGate", new int[]{2, 255, 1, 3, 1, 1, 2, 2}));
        // Eight gates are cut to six. Gate value 2 shows the etc icon and 255 an empty slot; the
        // sixth gate, value 1, shows the fee icon with the right background.
        assertLane(navi.laneIcons[0], R.drawable.global_image_etc, R.drawable.auto_widget_roadline_landback_bg_left);
        assertEquals(null, navi.laneIcons[1].getDrawable());
        assertLane(navi.laneIcons[5], R.drawable.global_image_fee, R.drawable.auto_widget_roadline_landback_bg_right);
        send(new Intent(P + "ACTION_HIDE_DRIVE_WAY"));
        // Hiding leaves the lane row INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, navi.driveWayLayout.getVisibility());
    }

    private void assertLane(ImageView lane, int icon, int background) {
        assertEquals(View.VISIBLE, lane.getVisibility());
        // Compares the resource ids the drawables were created from.
        assertEquals(shadowOf(lane.getDrawable()).getCreatedFromResId(), icon);
        assertEquals(shadowOf(lane.getBackground()).getCreatedFromResId(), background);
    }
}
