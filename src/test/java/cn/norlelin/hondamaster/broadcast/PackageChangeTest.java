package cn.norlelin.hondamaster.broadcast;

import static standin.Hosts.waitFor;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Hosts;
import standin.RidgeServiceManagerShadow;

/** An app installed or removed makes the OEM launcher restart (busybox pkill in the root shell). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class PackageChangeTest {
    @Before
    public void setUp() throws Exception {
        Hosts.start();
    }

    @After
    public void tearDown() {
        Hosts.stop();
    }

    @Test
    public void packageAddedKillsLauncher() throws Exception {
        // Robolectric registers manifest receivers by their actions only (not the "package" data scheme),
        // so the system's package: intent is handed to the manifest's receiver directly
        new MyBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tinyapp")));
        // Only the launcher's process is named; the added package plays no part in the command.
        String kill = "busybox pkill com.mitsubishielectric.ada.app.dalauncher";
        // Polled, since the kill need not be in the root shell log by the time onReceive returns.
        waitFor(() -> Hosts.rootShell().contains(kill));
    }
}
