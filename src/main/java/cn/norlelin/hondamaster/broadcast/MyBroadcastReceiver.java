/*
 * Reacts to package and custom alarm broadcasts in one onReceive. When this app's own package is
 * replaced, it relaunches MainActivity with an upgraded extra. Any package install or removal
 * sends a busybox pkill command to AppUtils.runRootCommand on a background thread. Each of seven
 * custom alarm actions maps to a raw sound that MediaPlayerManager plays. The checks are
 * independent if statements, and only the branches whose action matches do anything.
 */
package cn.norlelin.hondamaster.broadcast;

import app.util.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.MediaPlayerManager;

import cn.norlelin.hondamaster.activity.MainActivity;

import com.hondamaster.pro.R;

public class MyBroadcastReceiver extends BroadcastReceiver {
    /**
     * The action names are instance constants compared with equals against the received action, so
     * a sender must use these exact strings.
     */
    public final String ACTION_SEAT_BELT_ALARM_D = "cn.norlelin.hondamaster.pro.ACTION_SEAT_BELT_ALARM_D";
    public final String ACTION_SEAT_BELT_ALARM_P = "cn.norlelin.hondamaster.pro.ACTION_SEAT_BELT_ALARM_P";
    public final String ACTION_HAND_BRAKE_RELEASE_M = "cn.norlelin.hondamaster.pro.ACTION_HAND_BRAKE_RELEASE_M";
    public final String ACTION_HAND_BRAKE_RELEASE_A = "cn.norlelin.hondamaster.pro.ACTION_HAND_BRAKE_RELEASE_A";

    public final String ACTION_LOW_BATTERY_ALARM1 = "cn.norlelin.hondamaster.pro.ACTION_LOW_BATTERY_ALARM1";
    public final String ACTION_LOW_BATTERY_ALARM2 = "cn.norlelin.hondamaster.pro.ACTION_LOW_BATTERY_ALARM2";
    public final String ACTION_TRAFFIC_CONTROL_ALARM = "cn.norlelin.hondamaster.pro.ACTION_TRAFFIC_CONTROL_ALARM";


    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // The package name arrives as the scheme-specific part of the package: data URI, and is
        // compared with this app's name so that replacements of other apps are ignored.
        if(action.equals("android.intent.action.PACKAGE_REPLACED")) {
            //判断是否覆盖安装自己的
            if(context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                //覆盖安装自己了，直接重启
                Intent restart = new Intent(context,MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity.
                restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                restart.putExtra("upgraded",true);
                context.startActivity(restart);
            }
        }
        if(action.equals("android.intent.action.PACKAGE_REMOVED") || action.equals("android.intent.action.PACKAGE_ADDED")) {
            // onReceive runs on the main thread, so the shell command is started on its own thread
            // instead of blocking the receiver.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //有应用安装或卸载
                    AppUtils.runRootCommand("busybox pkill com.mitsubishielectric.ada.app.dalauncher");
                }
            }).start();

        }

        // 0 means no alarm matched. For example, ACTION_LOW_BATTERY_ALARM2 sets this to
        // R.raw.low_battery_alarm2 and the sound plays, while PACKAGE_ADDED leaves it at 0 and
        // nothing plays.
        int resRaw = 0;
        if (action.equals(ACTION_SEAT_BELT_ALARM_D)) {
            resRaw = R.raw.seat_belt_alarm_d;
        }
        if (action.equals(ACTION_SEAT_BELT_ALARM_P)) {
            resRaw = R.raw.seat_belt_alarm_p;
        }
        if (action.equals(ACTION_HAND_BRAKE_RELEASE_M)) {
            resRaw = R.raw.hand_brake_release_m;
        }
        if (action.equals(ACTION_HAND_BRAKE_RELEASE_A)) {
            resRaw = R.raw.hand_brake_release_m;
        }
        if (action.equals(ACTION_LOW_BATTERY_ALARM1)) {
            resRaw = R.raw.low_battery_alarm1;
        }
        if (action.equals(ACTION_LOW_BATTERY_ALARM2)) {
            resRaw = R.raw.low_battery_alarm2;
        }
        if (action.equals(ACTION_TRAFFIC_CONTROL_ALARM)) {
            resRaw = R.raw.traffic_control_alarm;
        }

        if(resRaw != 0){
            MediaPlayerManager.getInstance().playRawResource(resRaw);
        }
    }
}
