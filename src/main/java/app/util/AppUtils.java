package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hondamaster.pro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.ActivateCallback2;
import app.prefs.AppHelper;
import app.prefs.DownloadCallback;
import app.prefs.PrefStore;
import app.ui.task.InstallApkTask;
import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.activity.BuyActivity;
import cn.norlelin.hondamaster.activity.PromotionActivity;

/**
 * Static helpers: shell commands, storage/CPU/network figures, files, QR codes,
 * preference encoding, and the privilege (activation) check.
 */
public class AppUtils {

    // ---------------------------------------------------------------- shell

    /**
     * Runs one command and returns true when it exits with 0.
     * The commands run in the head unit's root shell ("su -c").
     */
    public static boolean runRootCommand(String command) {
        try {
            // stderr is merged into stdout and drained before waitFor. A command with much output
            // could otherwise block on a full pipe, and waitFor would never return.
            Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            readStreamToString(process.getInputStream());
            return process.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Also false when su is missing or the wait is interrupted.
            return false;
        }
    }

    /** Runs the commands in order; true when every one succeeded. */
    public static Boolean runRootCommands(List<String> commands) {
        boolean ok = true;
        for (String command : commands) {
            // &= instead of && means every command runs, even after one has failed.
            ok &= runRootCommand(command);
        }
        return ok;
    }

    public static void runCommand(String command) {
        runRootCommand(command);
    }

    public static void runShellCommand(String command) {
        runRootCommand(command);
    }

    /** Reads the whole stream as UTF-8 and closes it; what was read before an error is returned. */
    public static String readStreamToString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            // read returns -1 at the end of the stream, and 0 never occurs with a non-empty
            // buffer.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- system figures

    /** Internal storage "total" and "available", in MB. */
    public static HashMap<String, Integer> getStorageInfo() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        HashMap<String, Integer> info = new HashMap<>();
        // Integer division truncates, so 1.9 MB counts as 1.
        info.put("total", (int) (statFs.getTotalBytes() / 1024 / 1024));
        info.put("available", (int) (statFs.getAvailableBytes() / 1024 / 1024));
        return info;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** CPU usage in percent, sampled from /proc/stat over half a second (blocks). */
    public static int getCpuUsage() {
        try {
            long[] total = new long[2];
            long[] idle = new long[2];
            for (int i = 0; i < 2; i++) {
                if (i > 0) {
                    // Two samples taken 500 ms apart. Usage is busy ticks over all ticks between
                    // them, so a total rise of 200 with an idle rise of 150 gives 25%.
                    Thread.sleep(500);
                }
                // first line: "cpu user nice system idle iowait irq softirq ..."
                String[] f = readStreamToString(new FileInputStream("/proc/stat")).split("\n")[0].trim().split("\\s+");
                for (int j = 1; j < f.length; j++) {
                    total[i] += Long.parseLong(f[j]);
                }
                // Idle time counts the idle and iowait fields. A line without field 5 counts idle
                // alone.
                idle[i] = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
            }
            long dt = total[1] - total[0];
            // When no tick passed between the samples the result is 0 instead of a division by
            // zero.
            return dt <= 0 ? 0 : (int) (100 * (dt - (idle[1] - idle[0])) / dt);
        } catch (Exception e) {
            // Any read or parse failure also gives 0.
            return 0;
        }
    }

    /**
     * Kills the background processes of other apps, except this app and the packages of
     * the "app_whitelist" pref ("|"-joined), and returns the memory freed in MB.
     */
    public static long killBackgroundApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty setting yields [""], which matches no package name.
        List<String> whitelist = Arrays.asList(PrefStore.getInstance(context).getString("app_whitelist", "").split("\\|"));
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(before);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // A lower importance number means more important, so foreground and visible
                // processes are never killed.
                if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || info.pkgList == null) {
                    continue;
                }
                for (String pkg : info.pkgList) {
                    if (!pkg.equals(context.getPackageName()) && !whitelist.contains(pkg)) {
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(after);
        // The result is the change in free memory, which other processes also move. A decrease is
        // reported as 0.
        return Math.max(0, (after.availMem - before.availMem) / 1024 / 1024);
    }

    public static void writeLog(String msg) {
        Log.d("HondaMaster", String.valueOf(msg));
    }

    // ---------------------------------------------------------------- files

    /** Adds the .mp4 files under dir (and its subfolders) to out, skipping excludePath. */
    public static void collectMp4Files(List<File> out, File dir, String excludePath) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Compared as an absolute path, so a relative excludePath still matches. It is recomputed
        // at every level.
        String exclude = excludePath == null ? null : new File(excludePath).getAbsolutePath();
        for (File file : files) {
            if (file.isDirectory()) {
                collectMp4Files(out, file, excludePath);
            } else if (file.getName().toLowerCase().endsWith(".mp4") && !file.getAbsolutePath().equals(exclude)) {
                out.add(file);
            }
        }
    }

    /** Copies src onto dst, creating dst's folder when needed. */
    public static void copyFile(String src, String dst) {
        File target = new File(dst);
        // getParentFile is null for a bare file name, and then no folder is created.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // Both streams close even on failure. Errors are only logged and can leave a partly
        // written dst.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Size in bytes of a file or of everything under a folder. */
    public static long getDirSize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            // listFiles is null for a plain file and for an unreadable folder. Both count by
            // length.
            return dir.length();
        }
        long size = 0;
        for (File file : files) {
            size += getDirSize(file);
        }
        return size;
    }

    /**
     * Children go first, since File.delete fails on a non-empty folder. Failures are not reported.
     */
    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        dir.delete();
    }

    // ---------------------------------------------------------------- apps

    /** Installs the APK with "pm install" in the root shell (InstallApkTask). */
    public static void installApk(Activity activity, String apkPath) {
        new InstallApkTask(activity, apkPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Downloads an online app (AppOnlineItem.app_url) with a progress dialog, then installs it. */
    public static void downloadApp(Activity activity, String appUrl) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.downloading);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The two numbers are the dialog's progress and max values, as the callback sets them.
        dialog.setProgressNumberFormat("%1d KB /%2d KB");
        String url = AppHelper.buildTimedUrl("download.example/app/download/" + appUrl);
        new d.d.a.j.a_2<File>(url).a(new DownloadCallback(dialog, activity, true));
    }

    // ---------------------------------------------------------------- QR code

    /**
     * QR code bitmap of content. ecLevel is "L"/"M"/"Q"/"H", margin the quiet zone in modules.
     * A fill bitmap, when given, paints the dark modules; a logo is drawn in the middle at
     * logoPercent of the width.
     */
    public static Bitmap createQrCode(String content, int width, int height, String charset, String ecLevel,
                                      String margin, int colorBlack, int colorWhite, Bitmap logo,
                                      float logoPercent, Bitmap fill) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, charset);
            hints.put(EncodeHintType.ERROR_CORRECTION, ecLevel);
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            if (fill != null) {
                // Scaled to the code's size, so getPixel(x, y) below stays in range.
                fill = Bitmap.createScaledBitmap(fill, width, height, false);
            }
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Light modules take colorWhite. Dark modules take the fill pixel at the same
                    // spot, or colorBlack without a fill.
                    pixels[y * width + x] = !matrix.get(x, y) ? colorWhite : fill != null ? fill.getPixel(x, y) : colorBlack;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // A bitmap created from a pixel array is immutable, so Canvas needs a mutable
                // copy.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                int w = (int) (width * logoPercent);
                // The logo keeps its aspect ratio. Width 400 at 0.2 gives w 80, so a 100x50 logo
                // gets h 40 and is placed at left 160.
                int h = w * logo.getHeight() / logo.getWidth();
                int left = (width - w) / 2;
                int top = (height - h) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + w, top + h), null);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // null on any encoding failure, for example content too long for the code.
            return null;
        }
    }

    // ---------------------------------------------------------------- pref encoding

    /** Storage encoding of PrefStore keys and values: bytes XOR-ed with the key, then Base64. Deterministic. */
    public static String encryptString(String plain, String key) {
        // XOR is its own inverse, so decryptString must use the same key to restore the text.
        return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    /** Inverse of {@link #encryptString}. */
    public static String decryptString(String cipher, String key) {
        return new String(xor(Base64.decode(cipher, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a 3-byte key, data byte 4 uses key byte 1 (4 % 3).
            data[i] ^= k[i % k.length];
        }
        return data;
    }

    // ---------------------------------------------------------------- privilege / activation

    /**
     * -1 none, 0 basic, 1 youth, 2 professional.
     * The privilege comes only from what a successful activation answer stores (ActivateCallback2:
     * "sign", "key", and "addr" = this device's MAC). A complete activation for this device is the
     * professional edition (the buy page sells it; BuyClickListener has nothing left to buy at 2);
     * anything else is "none". No stored answer here yields 0 or 1.
     */
    public static int getPrivilegeLevel() {
        PrefStore store = PrefStore.getInstance(MyApplication.appContext);
        // The MAC is read on every call, so the level follows the current Bluetooth state. A
        // stored addr from another device gives -1.
        if (store.getString("sign", "").isEmpty() || store.getString("key", "").isEmpty()
                || !store.getString("addr", "").equals(AppHelper.getMacWithoutColons())) {
            return -1;
        }
        return 2;
    }

    /** Every gated feature needs the professional level, so without a valid activation all are refused. */
    public static boolean isFeatureAllowed(String featureKey) {
        return getPrivilegeLevel() >= 2;
    }

    /** The privilege hint shown when a gated feature is refused; same texts and buttons as PrivilegeDialogClickListener. */
    public static void showPrivilegeDialog(final Activity activity) {
        int level = getPrivilegeLevel();
        // Level 1 offers Cancel; every other level offers the promotion page instead.
        int message = level == 1 ? R.string.message_no_privilege_youth_main
                : level == 0 ? R.string.message_no_privilege_basic_main : R.string.message_no_privilege_none_main;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.hint);
        builder.setMessage(Html.fromHtml(activity.getString(message)));
        if (level == 1) {
            builder.setNegativeButton(R.string.cancel, null);
        } else {
            builder.setNegativeButton(R.string.go_promotion, (dialog, which) ->
                    activity.startActivity(new Intent(activity, PromotionActivity.class)));
        }
        builder.setPositiveButton(R.string.buy_now, (dialog, which) -> openBuyPage(activity));
        builder.show();
    }

    public static void openBuyPage(Activity activity) {
        activity.startActivity(new Intent(activity, BuyActivity.class));
    }

    /**
     * Asks the activation server to activate activeCode for this device; ActivateCallback2 stores the
     * answer. With showError false (silent start-up check) a failed connection shows no error dialog.
     */
    public static void requestActivation(Activity activity, String activeCode, final boolean showError) {
        ProgressDialog dialog = AppHelper.createProgressDialog(activity, activity.getString(R.string.loading));
        d.d.a.j.c.e_2 request = new d.d.a.j.a_2<String>(AppHelper.buildTimedUrl("service.example/active/"));
        request.e = activity;
        request.f("key", activeCode);
        request.f("addr", AppHelper.getMacWithoutColons());
        request.a(new ActivateCallback2(dialog, activity, activeCode) {
            @Override
            public void c(d.d.a.i.d_2<String> response) {
                // When silent, the error path only dismisses the progress dialog; the success
                // handling of ActivateCallback2 is unchanged.
                if (showError) {
                    super.c(response);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    public static void requestActivationWithError(Activity activity, String activeCode) {
        requestActivation(activity, activeCode, true);
    }

    /** Withdraws the stored activation (server codes 9 and 10). */
    public static void revokeActivation() {
        PrefStore store = PrefStore.getInstance(MyApplication.appContext);
        // With sign and key empty, getPrivilegeLevel returns -1 from now on.
        store.saveString("sign", "");
        store.saveString("key", "");
        store.saveString("addr", "");
    }
}
