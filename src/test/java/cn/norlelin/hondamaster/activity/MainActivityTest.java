/*
 * Drives MainActivity and MainService under Robolectric and checks what the user sees. It covers
 * the car name, picture, storage and version lines, where each tile and the info area lead, the
 * first-run car-model dialogs, and the notices that follow the server's base info. setUp starts
 * Hosts and then fills the shared app and prefs fields, and tearDown stops Hosts. Most tests build
 * the activity through launch and read the screens it opened through started, one intent per call.
 * PromotionActivityTest imports the static click helper.
 */
package cn.norlelin.hondamaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Hosts.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.prefs.PrefStore;
import app.util.AppUtils;
import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.MainService;
import ridge.ipc.RidgeStandIn;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class MainActivityTest {
    private Application app;
    private PrefStore prefs;

    @Before
    public void setUp() throws Exception {
        Hosts.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PrefStore.getInstance(app);
    }

    @After
    public void tearDown() {
        Hosts.stop();
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores the car model before the activity is built, so MainActivity skips the first-run
     * car-model list that firstRunChoosesCarModel relies on. The activity is then taken through
     * its full setup lifecycle.
     */
    private MainActivity launch(String carModel) {
        prefs.saveString("car_model", carModel);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls report the opened
     * screens in order. If nothing was started, it returns null and this line throws.
     */
    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** The main screen shows the car, storage and versions, and its tiles open each feature. */
    @Test
    public void mainScreenShowsCarStorageVersionsAndOpensFeatures() {
        // The number set here is what the version line shows in parentheses: 7 gives "Version 1.0
        // (7)".
        RidgeStandIn.INSTANCE.version = 7;
        MainActivity a = launch("crv");
        assertEquals("CR-V", text(a, com.hondamaster.pro.R.id.car_name));
        assertEquals(com.hondamaster.pro.R.drawable.crv, shadowOf(
                ((ImageView) a.findViewById(com.hondamaster.pro.R.id.car_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Internal storage: 8192 MB total, 3072 MB free", text(a, com.hondamaster.pro.R.id.storage));
        assertEquals("Version 1.0 (7)", text(a, com.hondamaster.pro.R.id.app_version));
        // tiles and screens are parallel arrays, so clicking tiles[i] must start screens[i]. Each
        // tile is checked straight after its own click, so started() sees only that click's
        // intent.
        int[] tiles = {com.hondamaster.pro.R.id.app_install, com.hondamaster.pro.R.id.startup_video,
                com.hondamaster.pro.R.id.custom_meter, com.hondamaster.pro.R.id.more_feature};
        Class<?>[] screens = {AppInstallActivity.class, StartupVideoActivity.class, MeterActivity.class, MoreFeatureActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            a.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        // no activation, no code: no car-model dialog and no activation request
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
    }

    /** On first run the car model is chosen, confirmed and stored (encrypted) in both prefs. */
    @Test
    public void firstRunChoosesCarModel() throws Exception {
        // Built without a stored car model, so the car-model list, which cannot be cancelled, is
        // at once the latest dialog.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(com.hondamaster.pro.R.string.select_car_model), shadowOf(list).getTitle().toString());
        assertFalse(shadowOf(list).isCancelable());
        // Item 2 is the third entry in the list. Its confirm dialog names CR-V, and once it is
        // accepted the store holds the id "crv".
        shadowOf(list).clickOnItem(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("CR-V"));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("crv", prefs.getString("car_model", ""));
        // The raw shared prefs hold the pair with both key and value passed through
        // AppUtils.encryptString with "HondaMaster", so the lookup key must be encrypted the same
        // way.
        String key = AppUtils.encryptString("car_model", "HondaMaster");
        assertEquals(AppUtils.encryptString("crv", "HondaMaster"), prefs.sharedPrefs.getString(key, null));
        // The "saved" message appears some time after the click, so the test polls for it with
        // waitFor instead of reading the latest dialog once.
        waitFor(() -> "Car model saved".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Without an activation the info area shows the "none" dialog, whose buttons open promotion and buy. */
    @Test
    public void infoShowsNoPrivilegeDialog() {
        MainActivity a = launch("civic");
        // The negative button is tried first, then the positive. The info area is clicked again on
        // each pass, so each button acts on a newly shown dialog and started() sees only that
        // button's intent.
        for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            a.findViewById(com.hondamaster.pro.R.id.ll_main_info).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(com.hondamaster.pro.R.string.message_no_privilege_none_main), shadowOf(d).getMessage().toString());
            click(d, which);
            assertEquals((which == AlertDialog.BUTTON_NEGATIVE ? PromotionActivity.class : BuyActivity.class).getName(), started());
        }
    }

    /** The WeChat tile opens the follow page. */
    @Test
    public void wechatTileOpensFollowPage() {
        launch("civic").findViewById(com.hondamaster.pro.R.id.ll_wechat_follow).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WechatActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(WechatActivity.class, intent).setup().get().findViewById(android.R.id.content));
    }

    /** The server's base info: code 8 and 9 notices open the app URL; code 10 withdraws the activation after 5 s. */
    @Test
    public void baseInfoNoticesAndRemoteRevoke() throws Exception {
        MainService service = null;
        // One service instance handles all three codes. The first pass builds it and expects
        // creation alone to fetch the base info; later passes fetch again through fetchRootInfo.
        for (int code : new int[]{8, 9, 10}) {
            Hosts.server.info.setCode(code);
            Hosts.server.info.setTitle("Notice " + code);
            Hosts.server.info.setSummary("Update available");
            Hosts.server.info.setApp_url("http://download.example/app/new.apk");
            // ready and baseInfo are cleared before each fetch, so the waitFor below can only pass
            // on the answer for the current code.
            MyApplication.ready = false;
            MyApplication.baseInfo = null;
            if (service == null) {
                service = Robolectric.buildService(MainService.class).create().get();
            } else {
                service.fetchRootInfo();
            }
            waitFor(() -> MyApplication.baseInfo != null);
            assertEquals(code, (int) MyApplication.baseInfo.getCode());
            // Code 10 shows no notice. The "sign" entry is absent right after the info arrives and
            // appears in both prefs only after the main looper runs 5 seconds ahead; the privilege
            // level is then -1. The loop breaks here, so 10 must stay the last code.
            if (code == 10) {
                String sign = AppUtils.encryptString("sign", "HondaMaster");
                assertFalse(prefs.sharedPrefs.contains(sign));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                assertTrue(prefs.sharedPrefs.contains(sign) && prefs.defaultPrefs.contains(sign));
                assertEquals(-1, AppUtils.getPrivilegeLevel());
                break;
            }
            MainActivity a = launch("civic");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Notice " + code, shadowOf(d).getTitle().toString());
            // Only the code 8 notice can be dismissed. After the positive button, the activity is
            // finishing for code 9 but stays open for code 8.
            assertEquals(code == 8, shadowOf(d).isCancelable());
            click(d, AlertDialog.BUTTON_POSITIVE);
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://download.example/app/new.apk", view.getDataString());
            assertEquals(code == 9, a.isFinishing());
        }
        assertTrue(Hosts.server.requests.stream().anyMatch(r -> r.host.equals("service.example") && r.path.equals("/root/info/")));
    }
}
