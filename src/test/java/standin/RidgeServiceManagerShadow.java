// Test wiring for the Ridge stand-in: a shadow of android.os.ServiceManager#getService that hands
// out ridge.ipc.RidgeStandIn under "cn.norlelin.ridge.RidgeService", so that the app's own
// reflective lookup finds it and talks to it through the real Proxy/Parcel path.
package standin;

import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import ridge.ipc.RidgeStandIn;

/** Use with @Config(shadows = RidgeServiceManagerShadow.class); every other name is Robolectric's. */
@Implements(className = "android.os.ServiceManager", isInAndroidSdk = false)
public class RidgeServiceManagerShadow extends ShadowServiceManager {
    /** Set by a test whose Ridge is not up; Hosts.start clears it. */
    public static boolean absent;

    @Implementation
    protected static IBinder getService(String name) {
        // Other names, and the Ridge name while absent is set, go to Robolectric's own lookup.
        return !absent && "cn.norlelin.ridge.RidgeService".equals(name) ? RidgeStandIn.INSTANCE : ShadowServiceManager.getService(name);
    }
}
