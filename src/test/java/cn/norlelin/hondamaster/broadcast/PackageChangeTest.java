package cn.norlelin.hondamaster.broadcast;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.Hosts;
import standin.RidgeServiceManagerShadow;

/** J10: an app installed or removed makes the OEM launcher restart (busybox pkill in the root shell). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class PackageChangeTest {
    private final File log = new File(System.getenv("ROOT_SHELL_LOG"));

    @Before
    public void setUp() throws Exception {
        Hosts.start();
        log.delete();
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
        String kill = "busybox pkill com.mitsubishielectric.ada.app.dalauncher";
        for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains(kill)); i++) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(kill));
    }
}
