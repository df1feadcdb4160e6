/*
 * Checks that the app's package-replaced receiver relaunches MainActivity only when the replaced
 * package is the app itself. Each test starts Hosts and clears the PrefStore singleton first.
 * deliver() then finds the manifest receiver for a package: intent and calls it directly, and the
 * started intent is read back from the application shadow.
 */
package cn.norlelin.hondamaster.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.hondamaster.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.PrefStore;
import cn.norlelin.hondamaster.activity.MainActivity;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class MyBroadcastReceiverTest {
    @Before
    public void setUp() throws Exception {
        Hosts.start();
        // Dropping the cached singleton makes getInstance build a fresh store for this test, so
        // values saved by an earlier test don't carry over.
        PrefStore.instance = null;
    }

    @After
    public void tearDown() {
        Hosts.stop();
    }

    /**
     * Hands PACKAGE_REPLACED to the receivers the manifest registers for it, as the system does.
     * (Robolectric's own sendBroadcast merges a manifest receiver's filters and drops the data scheme,
     * so it never matches a "package:" broadcast.)
     */
    private static void deliver(Application app, String pkg) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // Guards the index used on the next line: if another receiver matched first, the test
        // would call the wrong one.
        assertEquals(MyBroadcastReceiver.class, receivers.get(0).getClass());
        receivers.get(0).onReceive(app, intent);
    }

    /** Replacing this package restarts MainActivity with upgraded=true, which asks for the car model again. */
    @Test
    public void ownUpgradeRelaunchesMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PrefStore.getInstance(app).saveString("car_model", "crv");
        // A different package is ignored, so no activity is started for it.
        deliver(app, "other.app");
        assertNull(shadowOf(app).getNextStartedActivity());
        deliver(app, app.getPackageName());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("upgraded", false));
        // The restart comes from a receiver, not an activity, so the intent must carry NEW_TASK;
        // the mask checks that bit alone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The car model was already saved as crv, yet the upgraded flag makes MainActivity show
        // the model dialog again.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals(app.getString(R.string.select_car_model),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
