/*
 * Handles the server reply to an order query made from the purchase screen. On result code 0 it
 * takes the returned activation code, saves it under "key", writes it to a file under /etc through
 * root shell commands, clears the pending order kept in settings, and shows a dialog whose confirm
 * button submits the code for activation. A non-zero code, or any exception while parsing or
 * handling the reply, opens the query error dialog with the same pay type and order number so the
 * query can be run again.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import app.util.AppUtils;
import cn.norlelin.hondamaster.activity.BuyActivity;
import cn.norlelin.hondamaster.bean.ResultBean;

import com.hondamaster.pro.R;

import app.prefs.AppHelper;

public class ActivateCallback extends d.d.a.c.c_2 {
    public final BuyActivity activity;
    public final String payType;
    public final String orderNo;

    public ActivateCallback(BuyActivity activity, String payType, String orderNo) {
        this.activity = activity;
        this.payType = payType;
        this.orderNo = orderNo;
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        // Shows the network error toast before handing the response on to the superclass.
        AppHelper.showNetworkErrorToast(activity.hostActivity);
        super.c(response);
    }

    /**
     * Left empty, so nothing is shown while the request starts.
     */
    @Override
    public void e(d.d.a.j.c.e_2<String, ? extends d.d.a.j.c.e_2> request) {
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        try {
            // response.a is parsed as JSON into a ResultBean whose data is a plain string; a parse
            // failure lands in the catch below.
            ResultBean<String> resultBean = new Gson().fromJson(response.a,
                    new TypeToken<ResultBean<String>>() {
                    }.getType());
            if (resultBean.getCode() == 0) {
                final String code = resultBean.getData();
                activity.settings.saveString("key", code);
                // The remount runs first so the directory and file can then be created and given
                // modes 755 and 644.
                AppUtils.runRootCommand("mount -o remount,rw /system");
                AppUtils.runRootCommand("mkdir /etc/hondamaster");
                AppUtils.runRootCommand("chmod -R 755 /etc/hondamaster");
                // the code comes from the server, so it is quoted for the root shell
                AppUtils.runRootCommand("echo '" + String.valueOf(code).replace("'", "'\\''")
                        + "' > /etc/hondamaster/activeCode");
                AppUtils.runRootCommand("chmod 644 /etc/hondamaster/activeCode");

                // 清除缓存
                activity.settings.putString2("pay_type_str", "");
                activity.settings.putString2("order_no", "");

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity.hostActivity);
                dialog.setTitle(R.string.buy_ok_title);
                dialog.setMessage(Html.fromHtml(String.format(activity.getString(R.string.buy_ok_desc), code)));
                // Not cancelable, so the confirm button is the only way to close the dialog.
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Submits the same code that was just saved under "key" and written to the
                        // file.
                        AppUtils.requestActivationWithError(activity.hostActivity, code);
                    }
                });
                dialog.show();
            } else {
                BuyActivity.showQueryErrorDialog(activity, payType, orderNo);
            }
        } catch (Exception e) {
            BuyActivity.showQueryErrorDialog(activity, payType, orderNo);
        }

    }
}
