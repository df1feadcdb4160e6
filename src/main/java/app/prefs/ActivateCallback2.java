/*
 * Handles the outcome of an activation request sent with a given code and reports it through
 * dialogs. The e override shows the progress dialog, and both f and c dismiss it. In f, a reply
 * that parses to result code 0 stores the returned data, the value from
 * AppHelper.getMacWithoutColons and the entered code in PrefStore. It then writes the code into a
 * directory through shell commands, applies car settings and shows a success message. Code 9
 * revokes activation, any other code shows the server message with a buy button, and an unparsable
 * reply shows a generic error dialog.
 */
package app.prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.norlelin.hondamaster.bean.ResultBean;

import com.hondamaster.pro.R;

import app.ui.task.MessageTask;
import app.util.AppUtils;

public class ActivateCallback2 extends d.d.a.c.c_2 {
    public final Dialog dialog;
    public final Activity activity;
    public final String activeCode;

    public ActivateCallback2(Dialog dialog, Activity activity, String activeCode) {
        this.dialog = dialog;
        this.activity = activity;
        this.activeCode = activeCode;
    }

    @Override
    public void e(d.d.a.j.c.e_2<String, ? extends d.d.a.j.c.e_2> request) {
        dialog.show();
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        dialog.dismiss();
        ResultBean<String> bean = null;
        // Any parse exception is swallowed and bean stays null, so malformed or empty JSON falls
        // through to the generic error dialog below instead of throwing.
        try {
            bean = new Gson().fromJson(response.a, new TypeToken<ResultBean<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (bean != null) {
            if (bean.getCode() == 0) {
                // sign, addr and key are written together, and only when the code is 0.
                PrefStore.getInstance(activity).saveString("sign", bean.getData());
                PrefStore.getInstance(activity).saveString("addr", AppHelper.getMacWithoutColons());
                PrefStore.getInstance(activity).saveString("key", activeCode);
                // The shell steps are ordered so /system is remounted writable before the
                // directory is made, and the directory exists before chmod and the final write;
                // runCommand results are not checked here.
                AppUtils.runCommand("mount -o remount,rw /system");
                AppUtils.runCommand("mkdir /etc/hondamaster");
                AppUtils.runCommand("chmod -R 777 /etc/hondamaster");
                // the code is single-quoted so the shell takes it as plain text
                AppUtils.runCommand("echo '" + String.valueOf(activeCode).replace("'", "'\\''") + "' > /etc/hondamaster/activeCode");
                AppHelper.applyCarSettings();
                new MessageTask(activity, activity.getString(R.string.active_ok)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Code 9 revokes activation without showing any dialog; every other non-zero code
                // shows the server's own message.
                if (bean.getCode() == 9) {
                    AppUtils.revokeActivation();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(bean.getMessage());
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.buy_active_code, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openBuyPage(activity);
                        }
                    });
                    builder.show();
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.active_error_summary);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.confirm, null);
            builder.show();
        }
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        dialog.dismiss();
        // Unlike f, this path shows the error dialog on every call without looking at the
        // response.
        super.c(response);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.hint);
        builder.setMessage(activity.getString(R.string.active_error_summary));
        builder.setPositiveButton(R.string.confirm, null);
        builder.show();
    }
}
