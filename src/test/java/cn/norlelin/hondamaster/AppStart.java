/*
 * Launches the whole app in an 800x480 landscape Robolectric environment with native graphics. It
 * sets the Ridge service's vehicle values, runs the services the app started, and opens either the
 * launcher activity or the class named by the activity system property. After a fixed 30 rounds of
 * sleeping and idling the looper, each window registered with WindowManagerGlobal is drawn to a
 * PNG under target and its visible texts are printed. It ends by printing what the Hosts helpers
 * and RidgeStandIn recorded, then stops Hosts.
 */
package cn.norlelin.hondamaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ridge.ipc.RidgeStandIn;
import standin.Hosts;
import standin.RidgeServiceManagerShadow;
import standin.ScreenshotStandIn;

/**
 * The start: runs the app under Robolectric as the head unit would (the application from the
 * manifest, the services it starts, the launcher activity or the one named by -Dactivity=class),
 * with the host stand-ins in place; saves each window as target/appstart-N.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RidgeServiceManagerShadow.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Hosts is started before the vehicle values are set and before any service or activity
        // runs.
        Hosts.start();
        // A car standing at the kerb with the engine running
        RidgeStandIn car = RidgeStandIn.INSTANCE;
        car.rpm = 800;
        car.throttle = 3;
        car.coolantTemp = 88;
        car.voltage = 14.1f;
        car.distanceToEmpty = 420;
        car.currentDistance = 1234;
        car.avgFuelEff = 72;
        car.avgFuelEffA = 68;
        car.version = 215;
        // Runs the services that the app's start-up asked for, now that the vehicle values are in
        // place.
        Hosts.runStartedServices();

        String name = System.getProperty("activity", "");
        // An empty property picks the package's launcher intent; any other value is taken as an
        // activity class name in this app.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(cls, intent).setup();
        // Let the network answers and the posted work arrive
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Hosts.runStartedServices();
        }

        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        new File("target").mkdirs();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            // Only windows added with WindowManager.LayoutParams have a title; any other window
            // prints an empty one.
            CharSequence title = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() : "";
            System.out.println("== window " + i + " '" + title + "' on display "
                    + (root.getDisplay() == null ? "?" : root.getDisplay().getDisplayId()));
            // A window that has not been laid out has zero size and Bitmap.createBitmap rejects
            // zero sizes, so only sized windows get a screenshot, while texts are printed for
            // every window.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                File png = new File("target", "appstart-" + i + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + png.getPath());
            }
            printTexts(root);
        }

        System.out.println("== stand-ins");
        System.out.println("Ridge service (ridge.ipc.RidgeStandIn via ServiceManager \"cn.norlelin.ridge.RidgeService\"), MCU version "
                + car.version + ", calls: " + car.calls);
        System.out.println("servers (standin.ServerStandIn on 127.0.0.1:" + Hosts.server.port() + "), requests: " + Hosts.server.requests);
        System.out.println("screenshot service (standin.ScreenshotStandIn), frames sent: " + ScreenshotStandIn.frames);
        System.out.println("cluster display id " + Hosts.clusterDisplay + "; services run: " + Hosts.services.keySet());
        Hosts.stop();
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The walk is depth-first in child order, so the texts print in the order the layout holds
        // them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
