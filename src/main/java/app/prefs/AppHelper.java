package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.widget.Toast;

import app.util.AppUtils;

import cn.norlelin.hondamaster.MyApplication;
import ridge.ipc.RidgeService;

import com.hondamaster.pro.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide helpers: server URLs, dialogs and toasts, car model, device address and system commands.
 * getInstance keeps the application Context that the static helpers use.
 */
public class AppHelper {
    private static AppHelper instance;
    private static Context context;

    /**
     * Only the first caller's application context is kept; later arguments are ignored.
     * getCarModelIcon and applyCarSettings dereference context, so getInstance must run before
     * them.
     */
    public static synchronized AppHelper getInstance(Context c) {
        if (instance == null) {
            context = c.getApplicationContext();
            instance = new AppHelper();
        }
        return instance;
    }

    // ---------------------------------------------------------------- server URLs

    /** "http://" + hostPath with the query appended after "?" (or "&" when hostPath already has one). */
    private static String withQuery(String hostPath, String query) {
        return "http://" + hostPath + (hostPath.contains("?") ? "&" : "?") + query;
    }

    /** URL with the current time (t=millis), so that no cache answers it. */
    public static String buildTimedUrl(String hostPath) {
        return withQuery(hostPath, "t=" + System.currentTimeMillis());
    }

    /** URL with the stored activation key. */
    public static String buildKeyUrl(String hostPath) {
        return withQuery(hostPath, "key=" + Uri.encode(PrefStore.getInstance(context).getString("key", "")));
    }

    /** URL with the device address (Bluetooth MAC without colons). */
    public static String buildAddrUrl(String hostPath) {
        // With Bluetooth off or missing the address part is empty.
        return withQuery(hostPath, "addr=" + Uri.encode(getMacWithoutColons()));
    }

    /** URL with the stored activation key and the agent name from /etc/hondamaster/agent. */
    public static String buildKeyAgentUrl(String hostPath) {
        // Joined with "&" because buildKeyUrl always leaves a query in the URL.
        return buildKeyUrl(hostPath) + "&agent=" + Uri.encode(readAgent());
    }

    /** The agent name, read as root the way the purchase notice reads it; "" when there is no file. */
    private static String readAgent() {
        // The results of remount and chmod are ignored. FileInputStream also throws
        // FileNotFoundException for a file it cannot open for reading, so that case gives "" too.
        AppUtils.runRootCommand("mount -o remount,rw /system");
        AppUtils.runRootCommand("chmod -R 755 /etc/hondamaster");
        try {
            return AppUtils.readStreamToString(new FileInputStream("/etc/hondamaster/agent")).trim();
        } catch (FileNotFoundException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- dialogs and toasts

    /** A non-cancelable progress dialog with the message; the caller shows and dismisses it. */
    public static ProgressDialog createProgressDialog(Context c, String message) {
        ProgressDialog dialog = new ProgressDialog(c);
        dialog.setMessage(message);
        // Not cancelable: Back does not close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showNetworkErrorToast(Context c) {
        Toast.makeText(c, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
    }

    /** A dialog with the title, the message and one confirm button. */
    public static void showMessageDialog(Activity a, String title, String message) {
        new AlertDialog.Builder(a).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.confirm, null).show();
    }

    public static void showHintDialog(Activity a, String message) {
        showMessageDialog(a, a.getString(R.string.hint), message);
    }

    /** Result of the system fix: confirming ends the app process, so that it starts afresh. */
    public static void showUnlockResultDialog(Activity a, String message) {
        // Not cancelable, so the only way out is the confirm button, which ends the process.
        new AlertDialog.Builder(a).setTitle(R.string.hint).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.confirm, new ResetClickListener()).show();
    }

    // ---------------------------------------------------------------- car and device

    /** The drawable named after the stored car model (e.g. "crv"), or -1 when there is none. */
    public static int getCarModelIcon() {
        String model = PrefStore.getInstance(context).getString("car_model", "");
        // getIdentifier returns 0 for an unknown name, and an empty name is not looked up, so both
        // end as -1.
        int id = model.isEmpty() ? 0 : context.getResources().getIdentifier(model, "drawable", context.getPackageName());
        return id == 0 ? -1 : id;
    }

    /** Applies the car settings after an activation: the meter service reloads which meters are on. */
    public static void applyCarSettings() {
        context.sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_SETTING_CHANGE"));
    }

    /** The "|"-joined int values of the setting prefKey (vehicle info items); empty when unset. */
    public static List<Integer> getIntList(String prefKey) {
        List<Integer> list = new ArrayList<>();
        // For example, "3||7" gives [3, 7], since empty parts are skipped. A non-numeric part
        // throws NumberFormatException.
        for (String value : PrefStore.getInstance(context).getString(prefKey, "").split("\\|")) {
            if (!value.isEmpty()) {
                list.add(Integer.valueOf(value));
            }
        }
        return list;
    }

    /** The Bluetooth MAC address, or "" when Bluetooth is missing or off. */
    public static String getBluetoothAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getAddress can still return null, which is why the address is checked again below.
        String address = adapter != null && adapter.isEnabled() ? adapter.getAddress() : null;
        return address == null ? "" : address;
    }

    public static String getMacWithoutColons() {
        return getBluetoothAddress().replace(":", "");
    }

    /** The version reported by the car bridge service, or "" when it cannot be reached. */
    public static String getVersionName() {
        try {
            RidgeService service = MyApplication.getRidgeService();
            // Any exception from the remote call gives "" instead of propagating.
            return service == null ? "" : String.valueOf(service.getVersion());
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- system

    /**
     * Makes /system writable and opens /etc/hondamaster again, as the code-file and agent reads need;
     * with rebootToRecovery the head unit then restarts into recovery mode.
     */
    public static void runRecoveryCommands(boolean rebootToRecovery) {
        // Remount comes before chmod, and the reboot comes last since the unit restarts at once.
        AppUtils.runRootCommand("mount -o remount,rw /system");
        AppUtils.runRootCommand("chmod -R 755 /etc/hondamaster");
        if (rebootToRecovery) {
            AppUtils.runRootCommand("reboot recovery");
        }
    }

    /** Restarts the head unit fully. */
    public static void sendColdRebootCommand() {
        AppUtils.runRootCommand("reboot");
    }

    public static void killCurrentProcess() {
        // Ends this app's process immediately, without finishing activities or services.
        Process.killProcess(Process.myPid());
    }

    /** Sends the activity's task to the back (restore / init launches run without showing the screen). */
    public static void moveTaskToBack(Activity a, boolean nonRoot) {
        a.moveTaskToBack(nonRoot);
    }
}
