/*
 * Exercises BuyActivity's activation and payment dialogs against the servers that Hosts starts,
 * with a Bluetooth address set so that requests carry addr=001122AABBCC. Tests open dialogs by
 * clicking buttons, press dialog buttons with MainActivityTest.click, and wait for server replies
 * with waitFor on the latest dialog's title or message. lastRequest finds the newest request on a
 * path, and assertNoActivation checks that no sign or addr entry was stored and that the privilege
 * level is still -1. tearDown removes the activation code file and its folder only when the folder
 * did not exist before the test.
 */
package cn.norlelin.hondamaster.activity;

import static cn.norlelin.hondamaster.activity.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Hosts.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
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

import java.io.File;

import app.prefs.PrefStore;
import app.util.AppUtils;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class BuyActivityTest {
    /**
     * The paid path writes the activation code to this file through the root shell.
     */
    private static final File CODE_FILE = new File("/etc/hondamaster/activeCode");
    private Application app;
    private PrefStore prefs;
    private BuyActivity buy;
    private boolean codeFileWasThere;

    @Before
    public void setUp() throws Exception {
        Hosts.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PrefStore.getInstance(app);
        // Records whether the folder already existed, so that tearDown deletes only what a test
        // created.
        codeFileWasThere = CODE_FILE.getParentFile().exists();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:AA:BB:CC");
        // The adapter is enabled and given its address before the activity is built; the addr
        // values in these tests' requests come from it.
        buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Hosts.stop();
        // a root run of the paid path writes the code file: leave the machine as it was
        if (!codeFileWasThere) {
            // The file goes first, then its folder, which can only be deleted once it is empty.
            CODE_FILE.delete();
            CODE_FILE.getParentFile().delete();
        }
    }

    private AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message() {
        return String.valueOf(shadowOf(latest()).getMessage());
    }

    private ServerStandIn.Request lastRequest(String path) {
        ServerStandIn.Request found = null;
        // Loops over an array copy of the recorded requests; each match replaces the one before,
        // so the newest request on the path is returned, or null if none matched.
        for (ServerStandIn.Request r : Hosts.server.requests.toArray(new ServerStandIn.Request[0])) {
            found = r.path.equals(path) ? r : found;
        }
        return found;
    }

    /** Opens the code entry (bt_active) and activates the code typed in. */
    private void enterCode(String code) {
        buy.findViewById(R.id.bt_active).performClick();
        // The entry dialog's custom view is the EditText itself, so the code is typed straight
        // into it.
        AlertDialog entry = latest();
        ((EditText) shadowOf(entry).getView()).setText(code);
        click(entry, AlertDialog.BUTTON_POSITIVE);
    }

    private void assertNoActivation() {
        for (String key : new String[]{"sign", "addr"}) {
            // Stored keys are encoded, so the check looks for the encoded key name.
            assertFalse(prefs.sharedPrefs.contains(AppUtils.encryptString(key, "HondaMaster")));
        }
        assertEquals(-1, AppUtils.getPrivilegeLevel());
    }

    /** A ten-character code is sent to the activation server; its refusal is shown and nothing is stored. */
    @Test
    public void activationCodeIsRefused() throws Exception {
        // Ten characters pass the local length check, so this code is sent to the server.
        enterCode("AB12345678");
        // The wait needs both the recorded request and the refusal text, so the check does not
        // read the dialog before the reply has arrived.
        waitFor(() -> lastRequest("/active/") != null && message().equals("This activation code is not accepted."));
        ServerStandIn.Request r = lastRequest("/active/");
        assertEquals("service.example", r.host);
        assertTrue(r.query.contains("key=AB12345678") && r.query.contains("addr=001122AABBCC"));
        assertNoActivation();
        // The refused code is not kept under key either.
        assertFalse(prefs.sharedPrefs.contains(AppUtils.encryptString("key", "HondaMaster")));
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the refusal starts BuyActivity again.
        assertEquals(BuyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Agree, create the order, pay QR, unpaid query and re-query; once paid the key is stored and activation asked. */
    @Test
    public void buyLicenceByWechat() throws Exception {
        buy.findViewById(R.id.buy_by_wechat).performClick();
        // The agree dialog's title shows once the server replies, and its request carries only the
        // Bluetooth address.
        waitFor(() -> latest() != null && buy.getString(R.string.buy_agree).equals(String.valueOf(shadowOf(latest()).getTitle())));
        assertEquals("addr=001122AABBCC", lastRequest("/api/agree").query);
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        // Waits until the server has created exactly one order and the WeChat QR dialog is up.
        waitFor(() -> Hosts.server.orders.size() == 1 && buy.getString(R.string.buy_scan_qr_wx_title).equals(String.valueOf(shadowOf(latest()).getTitle())));
        String orderNo = Hosts.server.orders.get(0);
        assertTrue(lastRequest("/api/order/create").query.contains("pay_type=2"));
        // The order number and the wx pay type are kept so that a later query can use them.
        assertEquals(orderNo, prefs.getString("order_no", ""));
        assertEquals("wx", prefs.getString("pay_type_str", ""));
        // "Paid" before paying: the query answers unpaid and the re-query dialog shows
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().equals("Order " + orderNo + " is not paid yet"));
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        // The re-query dialog opens with the pending order number already filled in.
        AlertDialog requery = latest();
        assertEquals(orderNo, ((EditText) shadowOf(requery).getView().findViewById(R.id.order_no)).getText().toString());
        // The order is marked paid only now, so the first query answered unpaid and this one gets
        // the code.
        Hosts.server.markPaid(orderNo, "PD98765432");
        click(requery, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().contains("PD98765432"));
        // Once paid, the code is stored under key, the pending order is cleared, and the code is
        // written to the code file through the root shell.
        assertEquals("PD98765432", prefs.getString("key", ""));
        assertEquals("", prefs.getString("order_no", ""));
        assertTrue(Hosts.rootShell().contains("echo 'PD98765432' > /etc/hondamaster/activeCode"));
        // the paid code is then activated, and the licence server refuses it
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> lastRequest("/active/") != null && message().equals("This activation code is not accepted."));
        assertTrue(lastRequest("/active/").query.contains("key=PD98765432"));
        assertNoActivation();
    }

    /** Code entry rules: an empty or not ten-character code is refused locally; no request is sent. */
    @Test
    public void wrongCodeLengthIsRefused() {
        // Empty, nine-character and eleven-character codes each get the same toast; only exactly
        // ten characters would be sent.
        for (String code : new String[]{"", "AB1234567", "AB123456789"}) {
            enterCode(code);
            assertEquals(buy.getString(R.string.active_code_err), ShadowToast.getTextOfLatestToast());
        }
        // No request at all reached the server.
        assertTrue(Hosts.server.requests.isEmpty());
    }

    /** A pending order the billing server does not know (code 99) is cleared before the code entry shows. */
    @Test
    public void unknownPendingOrderIsCleared() throws Exception {
        // putString2 stores a pending order whose number the billing server does not know.
        prefs.putString2("pay_type_str", "ali");
        prefs.putString2("order_no", "T999999");
        buy.findViewById(R.id.bt_active).performClick();
        // The code entry shows at once, while the order query runs in the background and clears
        // the two prefs afterwards.
        assertEquals(buy.getString(R.string.input_active_code), String.valueOf(shadowOf(latest()).getTitle()));
        waitFor(() -> prefs.getString("order_no", "").isEmpty() && prefs.getString("pay_type_str", "").isEmpty());
        ServerStandIn.Request r = lastRequest("/api/order/query");
        // The order query goes to a separate billing host, not to the activation host.
        assertEquals("buyx.vehicle-tool.example", r.host);
        assertTrue(r.query.contains("order_no=T999999") && r.query.contains("pay_type=3"));
    }
}
