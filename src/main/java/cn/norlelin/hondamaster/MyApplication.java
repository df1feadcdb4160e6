/*
 * Holds process-wide static state (application context, a preferences helper and a cached service
 * handle) and starts two background services once the process is up. getRidgeService finds a
 * system-registered binder by name through reflection and caches the resulting interface. A failed
 * lookup is not cached, so the next call tries again.
 */
package cn.norlelin.hondamaster;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import app.prefs.AppHelper;
import ridge.ipc.RidgeService;

import cn.norlelin.hondamaster.bean.BaseInfoBean;
import cn.norlelin.hondamaster.service.MainService;
import cn.norlelin.hondamaster.service.MeterService;

import ext.sdk.core.runtime.holder.ContextHolder;

import java.lang.reflect.Method;

public class MyApplication extends Application {
    public static boolean ready = false;
    public static BaseInfoBean baseInfo;
    public static Context appContext;
    public static AppHelper appHelper;
    /**
     * Null means the lookup has not run yet or has failed, so getRidgeService retries while it
     * stays null.
     */
    public static RidgeService ridgeService = null;

    public static RidgeService getRidgeService() {
        if (ridgeService == null) {
            try {
                // ServiceManager is not part of the public SDK, so it is reached by reflection.
                // Any failure along the way (class, method, access or invocation) ends in the
                // catch below.
                Class<?> serviceManager = Class.forName("android.os.ServiceManager");
                Method getService = serviceManager.getDeclaredMethod("getService",
                        String.class);
                // getService is static, so the receiver passed to invoke is null.
                IBinder binder = (IBinder) getService.invoke(null,
                        "cn.norlelin.ridge.RidgeService");

                // No binder is registered under that name, so nothing is cached.
                if (binder == null) {
                    ridgeService = null;
                } else {
                    // Use the in-process object if there is one, otherwise talk through a proxy
                    IInterface local = binder.queryLocalInterface("cn.norlelin.ridge.IRidgeService");
                    ridgeService = local instanceof RidgeService ? (RidgeService) local
                            : new RidgeService.RidgeServiceStub.Proxy(binder);
                }
            } catch (Throwable e) {
                // Every error is swallowed, so callers only ever see a null handle and must check
                // for it.
                ridgeService = null;
            }
        }

        return ridgeService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context fields are filled before anything else runs, so code started
        // afterwards in the process can read them.
        appContext = this;
        ContextHolder.appContext = this;
        appHelper = AppHelper.getInstance(appContext);
        // Both services are started explicitly. If a service is already running, startService only
        // delivers another start command to it.
        startService(new Intent(appContext, MainService.class));
        startService(new Intent(appContext, MeterService.class));
    }

}
