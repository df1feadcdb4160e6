/*
 * Checks the AppHelper URL builders against plain host paths, with PrefStore rebuilt first and the
 * Bluetooth adapter's address feeding the addr query.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /** The URL builders: plain http on the host path as written, each adding its own query part. */
    @Test
    public void urlBuildersAddTheirQuery() {
        // PrefStore.instance is static, so it is cleared before getInstance is called for this
        // test's application.
        PrefStore.instance = null;
        PrefStore.getInstance(RuntimeEnvironment.getApplication());
        // The t value must be exactly 13 digits long, after a "?" that follows the path.
        assertTrue(AppHelper.buildTimedUrl("service.example/root/info/").matches("http://service\\.example/root/info/\\?t=\\d{13}"));
        assertEquals("http://service.example/image/list/?key=", AppHelper.buildKeyUrl("service.example/image/list/"));
        // a host path that already holds a query gets "&"
        assertEquals("http://download.example/a?b=1&key=", AppHelper.buildKeyUrl("download.example/a?b=1"));
        assertEquals("http://vehicle-tool.example/promotion3/my_code?key=&agent=",
                AppHelper.buildKeyAgentUrl("vehicle-tool.example/promotion3/my_code"));
        // Before the adapter has an address, addr is left empty.
        assertEquals("http://pay.vendor.example/api/agree?addr=", AppHelper.buildAddrUrl("pay.vendor.example/api/agree"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:AA:BB:CC");
        // The colons are dropped from the address, so 00:11:22:AA:BB:CC becomes 001122AABBCC.
        assertEquals("http://pay.vendor.example/api/agree?addr=001122AABBCC", AppHelper.buildAddrUrl("pay.vendor.example/api/agree"));
    }
}
