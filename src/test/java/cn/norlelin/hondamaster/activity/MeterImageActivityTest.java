/*
 * Checks the meter-image flow in one test. A car model and an earlier-chosen PNG are stored, and
 * MeterService is started through Hosts. The online list is then loaded from the server, and its
 * "use" button is stopped by a dialog. A change broadcast makes the meter show the stored PNG, and
 * the reset preference clears the choice and puts the car model's picture back on the meter.
 * NATIVE graphics mode makes decoded bitmaps keep their real sizes, which the width check relies
 * on.
 */
package cn.norlelin.hondamaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Hosts.waitFor;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.prefs.PrefStore;
import app.ui.OnlineImageListFragment;
import cn.norlelin.hondamaster.service.MeterService;
import com.hondamaster.pro.R;
import ridge.ipc.RidgeStandIn;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;

/** The online meter images, the gated "use", and the reset that puts the car-model image back on the meter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeterImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Hosts.start();
        // calls is cleared so that the "requestDisplay 66" check at the end sees only calls made
        // during this test.
        RidgeStandIn.INSTANCE.calls.clear();
    }

    @After
    public void tearDown() {
        Hosts.stop();
    }

    @Test
    public void onlineListUseRefusedAndResetShowsCarModelImage() throws Exception {
        PrefStore prefs = PrefStore.getInstance(app);
        prefs.putString2("car_model", "civic");
        // an image chosen earlier
        File chosen = new File(app.getFilesDir(), "dial.png");
        // Files.copy without a replace option fails if dial.png already exists, so this needs a
        // files directory without it.
        Files.copy(new File("stubs/server-data/image/dial.png").toPath(), chosen.toPath());
        prefs.putString2("meter_image_file", chosen.getPath());
        Hosts.runStartedServices();
        MeterService meter = (MeterService) Hosts.services.get(MeterService.class.getName()).get();

        MeterImageSettingActivity setting = Robolectric.buildActivity(MeterImageSettingActivity.class).setup().get();
        OnlineImageListFragment online = (OnlineImageListFragment) setting.getFragmentManager().findFragmentById(R.id.frameLayout);
        // Polls at most 50 times with 100 ms sleeps, about 5 seconds in all. The main looper is
        // idled each time so the list load can post its adapter.
        for (int i = 0; i < 50 && online.adapter == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Hosts.server.requests.toString().contains("service.example/image/list/?key=&type=0"));
        // The server's list holds three entries. Row 0's view is built straight from the adapter
        // and its "using" button is tapped.
        assertEquals(3, online.listView.getAdapter().getCount());
        View row = online.adapter.getView(0, null, online.listView);
        row.findViewById(R.id.using).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The refused "use" leaves the stored file path as it was.
        assertEquals(chosen.getPath(), prefs.getString("meter_image_file", ""));
        // the meter told of the chosen PNG, as "use" tells it behind the check, shows it
        app.sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_CHANGE"));
        // Waits until the meter view exists and shows a bitmap 80 pixels wide, the width the test
        // expects from the copied PNG.
        waitFor(() -> meter.textMeterView != null && meter.textMeterView.imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) meter.textMeterView.imageView.getDrawable()).getBitmap().getWidth() == 80);

        MeterImageActivity activity = Robolectric.buildActivity(MeterImageActivity.class).setup().get();
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frameLayout);
        page.findPreference("custom_meter_image_reset").performClick(page.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // The reset empties the stored path and shows the reset toast. It also leaves meterMode at
        // 1, records "requestDisplay 66", and shows the civic drawable because civic is the stored
        // car model.
        assertEquals("", prefs.getString("meter_image_file", ""));
        assertEquals(app.getString(R.string.custom_meter_image_reset_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, meter.meterMode);
        assertTrue(RidgeStandIn.INSTANCE.calls.contains("requestDisplay 66"));
        assertEquals(View.VISIBLE, meter.textMeterView.getVisibility());
        assertEquals(R.drawable.civic, shadowOf(meter.textMeterView.imageView.getDrawable()).getCreatedFromResId());
        meter.running = false;
    }
}
