// Test wiring of the host stand-ins in stubs/: the cluster display, the server stand-in (with the
// JVM's HTTP proxy pointed at it), the screenshot service binding, and the app's started services.
// The Ridge stand-in comes from RidgeServiceManagerShadow, named in the test's @Config.
package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.prefs.AppHelper;
import app.prefs.PrefStore;
import cn.norlelin.hondamaster.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared set-up for the start and the tests. */
public final class Hosts {
    public static ServerStandIn server;
    /** Id of the meter's cluster display. */
    public static int clusterDisplay;
    /** Services the app started, by class name. */
    public static final Map<String, ServiceController<Service>> services = new LinkedHashMap<>();
    /** Commands run through stubs/bin/su, one a line. */
    private static final File ROOT_LOG = new File(System.getenv().getOrDefault("ROOT_SHELL_LOG", "target/root-shell.log"));

    private Hosts() {
    }

    /** Adds the cluster display, starts the server stand-in and binds the screenshot stand-in. */
    public static ServerStandIn start() throws IOException {
        // The app's statics outlive a test's application: each test starts as a fresh process
        PrefStore.instance = null;
        MyApplication.baseInfo = null;
        MyApplication.ready = false;
        MyApplication.ridgeService = null;
        RidgeServiceManagerShadow.absent = false;
        // Private statics of AppHelper, cleared so that getInstance binds to this test's
        // application.
        for (String name : new String[] {"instance", "context"}) {
            try {
                Field field = AppHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // as this process's MyApplication.onCreate would have set them
        AppHelper.getInstance(RuntimeEnvironment.getApplication());
        // Deleted so rootShell() shows only this test's commands; a missing log reads as "".
        ROOT_LOG.delete();
        clusterDisplay = ShadowDisplayManager.addDisplay("w400dp-h240dp-mdpi");
        // The head unit's internal storage: 8 GB, 3 GB of it free (blocks of ShadowStatFs.BLOCK_SIZE)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2097152, 786432, 786432);
        server = ServerStandIn.start(new File("stubs/server-data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.systemui", "com.android.systemui.screenshot.TakeScreenshotService"),
                Robolectric.setupService(ScreenshotStandIn.class).onBind(null));
        // The controllers belong to the previous test's application.
        services.clear();
        return server;
    }

    /** Runs the app's services asked for since the last call (create once, then start), as the device would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric lists bound services here too: those of other packages are stand-ins
            if (!intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<Service> controller = services.get(name);
            // A service is created only once, and later intents only reach onStartCommand, as on a
            // device.
            if (controller == null) {
                controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    /** Waits (bounded, idling the main looper) until done holds, and asserts that it does. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s plus the time spent idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a wait that ran out fails here.
        assertTrue(done.getAsBoolean());
    }

    /** The commands run as root since start(); "" when none. */
    public static String rootShell() {
        try {
            return new String(Files.readAllBytes(ROOT_LOG.toPath()), StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            return "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void stop() {
        // Only the server is stopped; services and proxy properties are left as they are.
        server.stop();
    }
}
