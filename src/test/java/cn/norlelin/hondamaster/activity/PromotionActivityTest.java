/*
 * Tests the promotion screen. Its first two entries fetch the rules and the user's code from the
 * server, and the "no code" dialog's positive button asks for a new code. The third entry refuses
 * a code that is too short without making any request. setUp starts Hosts and prepares PrefStore
 * with the application before any activity is built; tearDown stops Hosts.
 */
package cn.norlelin.hondamaster.activity;

import static cn.norlelin.hondamaster.activity.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Hosts.waitFor;

import android.app.AlertDialog;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import app.prefs.PrefStore;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class PromotionActivityTest {
    @Before
    public void setUp() throws Exception {
        Hosts.start();
        PrefStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Hosts.stop();
    }

    /**
     * Returns an empty string while no dialog exists, so the waitFor conditions below can call
     * startsWith without a null check.
     */
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** The rules and "my code" come from the server; generating a code shows the server's answer; a short code is refused. */
    @Test
    public void promotionRulesMyCodeAndGenerate() throws Exception {
        PromotionActivity a = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        PreferenceScreen screen = ((PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.frameLayout)).getPreferenceScreen();
        screen.getPreference(0).performClick(screen);
        waitFor(() -> message().startsWith("Share your code"));
        screen.getPreference(1).performClick(screen);
        waitFor(() -> message().startsWith("You have no promotion code yet."));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().equals("No promotion code can be made for this unit now."));
        // Requests are checked by position, so rule, my_code and gen_code must be the first three
        // made. The rule query is a numeric t alone, and the other two must match key=&agent=
        // exactly.
        String[] paths = {"/promotion3/rule", "/promotion3/my_code", "/promotion3/gen_code"};
        for (int i = 0; i < 3; i++) {
            ServerStandIn.Request r = Hosts.server.requests.get(i);
            assertEquals("vehicle-tool.example" + paths[i], r.host + r.path);
            assertTrue(r.query.matches(i == 0 ? "t=\\d+" : "key=&agent="));
        }
        screen.getPreference(2).performClick(screen);
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(entry).getView()).setText("ABC");
        // The three-letter code is refused inside the activity: the toast shows active_code_err
        // and the request count stays at three.
        click(entry, AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.active_code_err), ShadowToast.getTextOfLatestToast());
        assertEquals(3, Hosts.server.requests.size());
    }
}
