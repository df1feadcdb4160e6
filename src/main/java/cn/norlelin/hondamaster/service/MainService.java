/*
 * Runs a long-lived Android service that, when created, starts a fixed set of jobs: a server info
 * request, repeated recovery commands, a low-storage warning, a volume fix, a landscape lock, a
 * polling thread that broadcasts CPU usage, and a connection to the RidgeService. On the first
 * start command it registers one receiver for control and power broadcasts and one for
 * connectivity changes, and onDestroy unregisters both. ControlReceiver tests the action against
 * each case in separate if blocks, so one action can run more than one block. Shared state ties
 * the pieces together: savedVolume links volume lowering to restoring, the static disclaimer flags
 * are reset at vehicle start, and startupVideoPlayer is lazily bound to the shared
 * VideoPlayerManager instance. The volatile destroyed flag is the only thing that ends the CPU
 * polling thread.
 */
package cn.norlelin.hondamaster.service;

import ridge.ipc.RidgeService;
import app.asr.callback.AutoStartAppTask;
import app.asr.callback.CustomMeterInitTask;
import app.asr.callback.ForegroundAppKiller;
import app.asr.callback.MainServiceStub;
import app.asr.callback.TrafficAlarmCheckTask;
import app.prefs.AppHelper;
import app.prefs.BaseInfoResponseHandler;
import app.prefs.PrefStore;
import app.core.main.prefs.VideoClickListener;
import app.core.main.prefs.VideoKeyListener;
import app.prefs.VideoPlayerManager;
import app.core.main.prefs.VideoSurfaceListener;
import app.core.main.prefs.VideoTimerTask;
import app.storage.paths.StoragePaths;
import app.ui.task.VolumeResetTask;
import app.util.AppUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.bean.BaseInfoBean;

import com.hondamaster.pro.R;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用程序后台服务
 */
public class MainService extends Service {

    /**
     * Null until the first onStartCommand. The null check is what keeps the receiver registered
     * only once, even though onStartCommand runs on every startService call.
     */
    public ControlReceiver controlReceiver;
    /**
     * Follows the same null-guarded, register-once rule as controlReceiver.
     */
    public ConnectivityReceiver connectivityReceiver;

    /**
     * 是否已显示免责声明
     */
    public static boolean disclaimerShown = false;

    /**
     * 是否已经隐藏免责声明
     */
    public static boolean disclaimerHidden = false;

    /**
     * 播放开机视频
     */
    public VideoPlayerManager startupVideoPlayer;

    /**
     * 保存的当前播放音量. 用于在恢复音量时记录音量之前的值, -1 表示没有待恢复的音量
     */
    public int savedVolume = -1;

    /**
     * Receivers are registered here, guarded by null checks, rather than in onCreate. The result
     * is the base class's default restart mode, unchanged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (controlReceiver == null) {
            controlReceiver = new ControlReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // These four power-manager actions drive the vehicle start, stop and restart handling
            // in ControlReceiver.
            intentFilter.addAction("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_START");
            intentFilter.addAction("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_STOP");
            intentFilter.addAction("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_STOP_D");
            intentFilter.addAction("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_RESTART");
            intentFilter.addAction("cn.norlelin.hondamaster.pro.ACTION_PLAY_STARTUP_VIDEO");
            intentFilter.addAction("cn.norlelin.hondamaster.pro.ACTION_STOP_STARTUP_VIDEO");
            intentFilter.addAction("cn.norlelin.hondamaster.pro.ACTION_SHOW_DISCLAIMER");
            intentFilter.addAction("cn.norlelin.hondamaster.pro.ACTION_HIDE_DISCLAIMER");
            intentFilter.addAction("cn.norlelin.hondamaster.pro.ACTION_TOGGLE_REAR_CAMERA");
            intentFilter.addAction("cn.norlelin.hondamaster.pro.ACTION_REVERSE_GEAR_DECREASE_VOLUME");
            intentFilter.addAction("cn.norlelin.hondamaster.pro.ACTION_RESTORE_VOLUME");
            // These two navigation audio actions share the volume lowering and restoring blocks in
            // ControlReceiver. The strings must match exactly what the sender broadcasts.
            intentFilter.addAction("nav.audio.requestFocus");
            intentFilter.addAction("nav.audio.abandomFocus");
            intentFilter.addAction("cn.norlelin.hondamaster.pro.ACTION_UPDATE_ORIENTATION_LOCK");
            registerReceiver(controlReceiver, intentFilter);
        }

        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Network changes arrive here, so fetchRootInfo gets another chance once a connection
            // exists.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind call gets a new binder object.
        return new ServiceBinder();
    }

    /**
     * 服务是否已销毁, 用于结束CPU使用率线程
     */
    public volatile boolean destroyed = false;

    /**
     * Setting destroyed ends the CPU polling loop only after its current sleep, which can take up
     * to 3 s. Each receiver is unregistered only when it is non-null, because unregisterReceiver
     * throws for a receiver that was never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        super.onDestroy();
        destroyed = true;
        if (controlReceiver != null) {
            unregisterReceiver(controlReceiver);
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * 绑定服务
     */
    public class ServiceBinder extends MainServiceStub {
    }

    /**
     * Created during field initialisation on the thread that constructs the service, which is the
     * main thread. Background threads use it to post dialog work and the delayed activation check
     * back onto that thread.
     */
    public Handler handler = new Handler();
    /**
     * Holds the overlay view so forceLandscape can tell whether one is already attached to the
     * window manager.
     */
    public LinearLayout orientationLockView;


    /**
     * These steps run in order on the main thread. Most of them only start a background thread and
     * return.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 获取服务器基础信息
        fetchRootInfo();

        // 执行恢复指令
        recoveryAppShell();

        // 低空间警告
        alertInternalStorageSpace();

        // 自动修复音量
        fixSpeakerAudioVolume();

        // 强制横屏
        if (PrefStore.getInstance(this).getBoolean("force_landscape_mode", true)) {
            // The preference defaults to true, so the lock is attempted unless the user turned it
            // off. forceLandscape itself acts only on SDK 17 or lower.
            forceLandscape();
        }

        // 定时更新CPU使用率
        updateCPUUsage();

        // 连接MCU
        connectToMCU();
    }

    /**
     * 连接MCU
     */
    private void connectToMCU() {
        // isConnected becomes true only if connect() returns without throwing. A null service or
        // an exception leads to exactly one retry after 1000 ms on a Timer thread, and a failed
        // retry is only printed.
        boolean isConnected = false;
        try {
            RidgeService hmiService = MyApplication.getRidgeService();
            if (hmiService != null) {
                hmiService.connect();
                isConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!isConnected) {
                // 未连接时1秒后重试一次
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            RidgeService hmiService = MyApplication.getRidgeService();
                            if (hmiService != null) {
                                hmiService.connect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定时更新CPU占用情况
     */
    private void updateCPUUsage() {
        // The loop sleeps first, so the first reading comes 3 s after onCreate and then one every
        // 3 s until destroyed is set. An exception in one pass is printed and the loop continues.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!destroyed) {
                    try {
                        Thread.sleep(3000);
                        int cpuUsage = AppUtils.getCpuUsage();
                        if (PrefStore.getInstance(MyApplication.appContext).getBoolean("status_bar_show_cpu_usage", false)) {
                            // CPU使用率显示在状态栏
                            Intent intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_STATUS_BAR_UPDATE_CPU_USAGE");
                            // The status bar copy carries text with a percent sign, so 42 becomes
                            // "42%". The general broadcast below always carries the raw int.
                            intent.putExtra("cpu_usage", String.format("%s%%", String.valueOf(cpuUsage)));
                            sendBroadcast(intent);
                        }
                        Intent intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_UPDATE_CPU_USAGE");
                        intent.putExtra("cpu_usage", cpuUsage);
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 强制横屏显示
     */
    public void forceLandscape() {
        try {
            // A view is added only on SDK 17 or lower, and only when no earlier view is still
            // attached. The parent check stops a second overlay from stacking up. A
            // TYPE_SYSTEM_OVERLAY window with screenOrientation LANDSCAPE makes the window manager
            // hold landscape while the view is attached, and the not-focusable flags keep input
            // away from it.
            if (Build.VERSION.SDK_INT <= 17 && (orientationLockView == null || orientationLockView.getParent() == null)) {
                orientationLockView = new LinearLayout(this);
                orientationLockView.setVisibility(View.VISIBLE);
                orientationLockView.setClickable(false);
                orientationLockView.setFocusable(false);
                orientationLockView.setFocusableInTouchMode(false);
                orientationLockView.setLongClickable(false);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBX_8888);
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(orientationLockView, params);
            }
        } catch (Exception e) {
            // An exception from addView is printed and swallowed. orientationLockView is then set
            // but has no parent, so the next call builds and adds a new one.
            e.printStackTrace();
        }
    }

    /**
     * 播放开机视频
     */
    public void playStartupVideo(String file) {
        // The player is lazily bound to the shared VideoPlayerManager instance. A non-null dialog
        // means playback is already showing, so a new play can only start once dialog is null
        // again.
        if (startupVideoPlayer == null) {
            if (VideoPlayerManager.instance == null) {
                VideoPlayerManager.instance = new VideoPlayerManager(this);
            }
            startupVideoPlayer = VideoPlayerManager.instance;
        }

        if (startupVideoPlayer.dialog != null) {
            // 已经播放
            return;
        }

        // A null file means the video is chosen from settings. In random mode, an index from
        // nextInt(count) lies in [0, count), so three collected files give index 0, 1 or 2. When
        // no files are collected, the empty string sends the choice back to the configured
        // startupVideoPath.
        if (file == null) {
            if (PrefStore.getInstance(MyApplication.appContext).getBoolean("play_startup_video_random", false)) {
                // 随机播放视频
                String currentVideo = StoragePaths.startupVideoPath;
                LinkedList<File> files = new LinkedList<>();
                AppUtils.collectMp4Files(files, new File(StoragePaths.startupVideoDir), currentVideo);
                int count = files.size();
                if (count > 0) {
                    Random random = new Random();
                    file = files.get(random.nextInt(count)).getAbsolutePath();
                } else {
                    file = "";
                }
                if (file.equals("")) {
                    file = currentVideo;
                }
            } else {
                // 播放指定视频
                file = StoragePaths.startupVideoPath;
            }
        }

        // Only paths starting with "/" are checked for existence. Any other string is passed to
        // the surface listener unchecked.
        if (file.startsWith("/") && !new File(file).exists()) {
            // 文件无法找到
            return;
        }

        // A fresh TextureView is built for every play, on the player's own context.
        startupVideoPlayer.textureView = new TextureView(startupVideoPlayer.context);

        // 隐藏状态栏
        startupVideoPlayer.textureView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The TYPE_SYSTEM_ALERT window type lets the dialog show from a service that has no
        // activity. Being non-cancelable stops Back from dismissing it, and the key listener set
        // below handles keys instead.
        startupVideoPlayer.dialog = new Dialog(startupVideoPlayer.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        startupVideoPlayer.window = startupVideoPlayer.dialog.getWindow();
        startupVideoPlayer.window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        startupVideoPlayer.window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        startupVideoPlayer.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startupVideoPlayer.dialog.setCancelable(false);
        // 拦截各种按键
        startupVideoPlayer.dialog.setOnKeyListener(new VideoKeyListener(startupVideoPlayer));
        startupVideoPlayer.dialog.setContentView(startupVideoPlayer.textureView);

        startupVideoPlayer.dialog.show();

        // The preference is in seconds, and the default 0 means no time limit. For example, 15
        // schedules VideoTimerTask after 15000 ms. The 1000L multiplier keeps the product in long
        // arithmetic.
        int playMaxTime = PrefStore.getInstance(MyApplication.appContext).getInt("play_startup_video_max_time", 0);
        if (playMaxTime > 0) {
            // 超过最长播放时间后结束
            startupVideoPlayer.timer = new Timer();
            startupVideoPlayer.timer.schedule(new VideoTimerTask(startupVideoPlayer), playMaxTime * 1000L);
        }

        // 单击视频界面
        startupVideoPlayer.textureView.setOnClickListener(new VideoClickListener(startupVideoPlayer));

        // 添加视频Surface
        startupVideoPlayer.textureView.setSurfaceTextureListener(new VideoSurfaceListener(startupVideoPlayer, file));
    }

    /**
     * 获取服务器基础信息
     */
    public final void fetchRootInfo() {
        // MyApplication.ready is a run-once guard. It is set before the request starts, so later
        // connectivity broadcasts do nothing, even if the request throws. While offline the call
        // does nothing and ready stays false, so a later connectivity broadcast can try again.
        if (!MyApplication.ready && AppUtils.isNetworkConnected(MyApplication.appContext)) {
            MyApplication.ready = true;
            try {
                // AppHelper builds the timed URL, and BaseInfoResponseHandler receives the parsed
                // BaseInfoBean.
                final String url = AppHelper.buildTimedUrl("service.example/root/info/");
                new d.d.a.j.a_2<BaseInfoBean>(url)
                        .a(new BaseInfoResponseHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Five seconds later, on the main thread, a code of 10 in MyApplication.baseInfo calls
            // revokeActivation. If baseInfo is still null at that moment, the check is skipped and
            // not scheduled again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseInfoBean baseInfo = MyApplication.baseInfo;
                    if (baseInfo != null) {
                        if (baseInfo.getCode() == 10) {
                            AppUtils.revokeActivation();
                        }
                    }
                }
            }, 5000);
        }
    }


    /**
     * Runs runRecoveryCommands(false) ten times, one second apart, so about ten seconds in all. An
     * interrupt during the sleep is printed, and the count still advances.
     */
    private void recoveryAppShell() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while (count < 10) {
                    try {
                        AppHelper.runRecoveryCommands(false);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                }
            }
        }).start();
    }

    /**
     * 系统盘低空间警告
     */
    private void alertInternalStorageSpace() {
        // Runs only when the alert preference is on, and the threshold defaults to 100. The
        // comparison is strict: available 80 with threshold 100 shows the dialog, while available
        // 100 does not.
        if (PrefStore.getInstance(this).getBoolean("internal_storage_alert", false)) {
            final int threshold = PrefStore.getInstance(this).getInt("internal_storage_alert_val", 100);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map storageInfo = AppUtils.getStorageInfo();
                    int available = (Integer) storageInfo.get("available");
                    if (available >= threshold) {
                        return;
                    }

                    // The dialog is built on the main thread through handler. Its
                    // TYPE_SYSTEM_ALERT window lets it show from the application context without
                    // an activity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String text = String.format(getString(R.string.internal_storage_alert_message), threshold);
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.appContext);
                            builder.setTitle(R.string.hint);
                            builder.setMessage(text);
                            builder.setNegativeButton(R.string.confirm, null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            alertDialog.show();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 自动修复音量
     */
    private void fixSpeakerAudioVolume() {
        // The preference defaults to true, and VolumeResetTask runs on its own thread.
        if (PrefStore.getInstance(this).getBoolean("auto_fix_audio_volume", true)) {
            new Thread(new VolumeResetTask(this)).start();
        }
    }

    /**
     * 检测今天是否需要发送限行提醒
     */
    public void checkTrafficAlarm() {
        // The preference is a "|"-separated list of weekday numbers, with 1 for Monday and 7 for
        // Sunday. An empty preference splits to one empty segment, which is skipped, so nothing is
        // sent. A non-numeric segment throws NumberFormatException, and the outer catch abandons
        // the rest of the list.
        try {
            String trafficControlAlarmWeek = PrefStore.getInstance(MyApplication.appContext).getString("traffic_control_alarm_week", "");
            String[] weekValues = null;
            if (trafficControlAlarmWeek != null) {
                weekValues = trafficControlAlarmWeek.split("\\|");
            }
            if (weekValues != null) {
                Calendar calendar = Calendar.getInstance();

                // 当前是星期几
                int day = calendar.get(Calendar.DAY_OF_WEEK);

                // DAY_OF_WEEK counts from Sunday = 1 in every locale: 转换为星期一为1、星期天为7
                if (--day == 0) {
                    // For example, Calendar gives Wednesday as 4, which becomes 3, and Sunday as
                    // 1, which becomes 0 and then 7. With "1|3|5" on a Wednesday, the segment 3
                    // matches.
                    day = 7;
                }

                for (String value : weekValues) {
                    if (value.length() > 0) {
                        int val = Integer.valueOf(value);
                        // The break sends at most one broadcast per call, even if a day number is
                        // listed twice.
                        if (val == day) {
                            Intent intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_TRAFFIC_CONTROL_ALARM");
                            MyApplication.appContext.sendBroadcast(intent);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收控制广播
     */
    public class ControlReceiver extends BroadcastReceiver {
        /**
         * onReceive runs on the main thread. Because the action tests are separate ifs rather than
         * else-ifs, ACTION_HMI_SERVICE_START runs both the vehicle-start block and the setRange
         * block at the end.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // 强制横屏
            if (action.equals("cn.norlelin.hondamaster.pro.ACTION_UPDATE_ORIENTATION_LOCK")) {
                // The extra defaults to true. A false value does nothing here, and an attached
                // lock view is not removed.
                boolean isChecked = intent.getBooleanExtra("force_landscape_mode", true);
                if (isChecked) {
                    forceLandscape();
                }
            }

            // 车辆关机, 强制停止指定的应用
            if (action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_STOP")
                    || action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_STOP_D")) {
                // The preference is a "|"-separated list of package names. Each entry must be
                // non-empty and match isPackageName before it is joined into the force-stop shell
                // command. Entries that fail the pattern, such as ones with spaces, are skipped.
                try {
                    String preventAutoStartApp = PrefStore.getInstance(MyApplication.appContext).getString("prevent_auto_start_app", "");
                    String[] apps = null;
                    if (preventAutoStartApp != null) {
                        apps = preventAutoStartApp.split("\\|");
                    }
                    if (apps != null) {
                        for (String app : apps) {
                            if (app.length() > 0 && isPackageName(app)) {
                                AppUtils.runCommand("am force-stop " + app);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 车辆开机
            if (action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_START")) {
                // The chained assignment clears both disclaimer flags at every power-on.
                disclaimerShown = disclaimerHidden = false;

                try {
                    // 强制关闭后台App
                    if (isInstalled("com.tencent.qqmusiccar") || isInstalled("com.baidu.carlifevehicle")) {
                        new Thread(new ForegroundAppKiller()).start();
                    }
                } catch (Exception e) {
                }

                // Passing null makes playStartupVideo choose the file from settings.
                if (PrefStore.getInstance(MyApplication.appContext).getBoolean("play_startup_video", false)) {
                    playStartupVideo(null);
                }
            }

            // 播放开机视频
            if (action.equals("cn.norlelin.hondamaster.pro.ACTION_PLAY_STARTUP_VIDEO")) {
                // A missing "file" extra gives null, so the file is chosen from settings just as
                // at power-on.
                String file = intent.getStringExtra("file");
                playStartupVideo(file);
            }

            // 关闭开机视频
            if (action.equals("cn.norlelin.hondamaster.pro.ACTION_STOP_STARTUP_VIDEO")) {
                // Binds the player the same way playStartupVideo does, so release() has an object
                // to act on even if nothing has played yet.
                if (startupVideoPlayer == null) {
                    if (VideoPlayerManager.instance == null) {
                        VideoPlayerManager.instance = new VideoPlayerManager(MainService.this);
                    }
                    startupVideoPlayer = VideoPlayerManager.instance;
                }

                startupVideoPlayer.release();
            }

            // 显示免责声明
            if (action.equals("cn.norlelin.hondamaster.pro.ACTION_SHOW_DISCLAIMER")) {
                // With auto-click off, workers start on show. With auto-click on, they wait for
                // the hide broadcast. If show arrives with auto-click off and hide follows,
                // startWorkers runs twice and starts a new set of threads each time.
                disclaimerShown = true;
                if (!PrefStore.getInstance(MyApplication.appContext).getBoolean("auto_click_agreement", false)) {
                    startWorkers(MainService.this);
                }
            }

            // 隐藏免责声明
            if (action.equals("cn.norlelin.hondamaster.pro.ACTION_HIDE_DISCLAIMER")) {
                disclaimerHidden = true;
                startWorkers(MainService.this);
            }

            // 倒车时减音
            if (action.equals("cn.norlelin.hondamaster.pro.ACTION_REVERSE_GEAR_DECREASE_VOLUME") || action.equals("nav.audio.requestFocus")) {
                // savedVolume is captured only while no restore is pending, below 0. Repeated
                // lowering requests therefore keep the original level and not an already-lowered
                // one. The volume steps down to at most max minus the configured level. With max
                // 30, level 6 and current 28, it steps down until it reaches 24 or less.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (savedVolume < 0) {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int rearGearDecreaseVolumeLevel = PrefStore.getInstance(MyApplication.appContext).getInt("reverse_gear_decrease_volume_level", 6);
                while (true) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (currentVolume <= maxVolume - rearGearDecreaseVolumeLevel) {
                        break;
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    // 已到最低音量, 目标不可达
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == currentVolume) {
                        break;
                    }
                }
            }

            // 恢复音量
            if (action.equals("cn.norlelin.hondamaster.pro.ACTION_RESTORE_VOLUME") || action.equals("nav.audio.abandomFocus")) {
                // The volume steps up until it reaches savedVolume, then savedVolume returns to
                // -1. With no pending value, any volume is at least -1, so the loop exits at once.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                while (true) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (currentVolume >= savedVolume) {
                        break;
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                }
                savedVolume = -1;
            }

            // 切换后摄像头
            if (action.equals("cn.norlelin.hondamaster.pro.ACTION_TOGGLE_REAR_CAMERA")) {
                // A null service gives a NullPointerException, which is caught and printed like
                // any failure of reset().
                try {
                    RidgeService hmiService = MyApplication.getRidgeService();
                    hmiService.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_RESTART") ||
                    action.equals("com.mitsubishielectric.ada.appservice.powermanager.ACTION_HMI_SERVICE_START")) {
                // Runs on both restart and start. A null service or a failure is caught and
                // printed.
                try {
                    RidgeService hmiService = MyApplication.getRidgeService();
                    hmiService.setRange(6, 0);
                    hmiService.setRange(7, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断是否为合法的应用包名
     */
    private static boolean isPackageName(String name) {
        // Accepts one or more dot-separated segments. Each segment starts with a letter and
        // continues with letters, digits or underscores. "a.b_c.d1" and "abc" match, while "1a.b",
        // "a..b" and "a b" do not.
        return name.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that case returns
     * false.
     */
    private static boolean isInstalled(String packageName) {
        try {
            return MyApplication.appContext.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动本地任务
     */
    public static void startWorkers(MainService service) {
        // 执行开机自启动指令
        new Thread(new AutoStartAppTask(service)).start();

        // 自动设置表显
        new Thread(new CustomMeterInitTask()).start();

        // 开启限行提醒时启动
        if (PrefStore.getInstance(MyApplication.appContext).getBoolean("traffic_control_alarm", false)) {
            // The traffic alarm task starts only when its preference is on, while the other two
            // tasks always start. Each runs on its own thread, with no order among them.
            new Thread(new TrafficAlarmCheckTask(service)).start();
        }
    }

    /**
     * 接收联网状态广播
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Every connectivity change calls fetchRootInfo. That call does nothing once ready is set,
         * or while the network is down.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchRootInfo();
        }
    }

}
