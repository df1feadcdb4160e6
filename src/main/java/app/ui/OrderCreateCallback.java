/*
 * Handles the reply to an order creation request. The progress dialog is shown when the request
 * starts and dismissed on both the error path and the reply path. A reply with result code 0 opens
 * the payment QR dialog with the created order data and the pay type, while any other code shows
 * the server's message as a long toast.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.Dialog;
import android.widget.Toast;

import app.prefs.AppHelper;
import cn.norlelin.hondamaster.activity.BuyActivity;
import cn.norlelin.hondamaster.bean.OrderCreateDataBean;
import cn.norlelin.hondamaster.bean.ResultBean;

public class OrderCreateCallback extends d.d.a.c.c_2 {

    public final BuyActivity activity;
    public final Dialog progressDialog;
    public final String payType;

    public OrderCreateCallback(BuyActivity activity, Dialog progressDialog, String payType) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.payType = payType;
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        progressDialog.dismiss();
        AppHelper.showNetworkErrorToast(activity.hostActivity);
        super.c(response);
    }

    @Override
    public void e(d.d.a.j.c.e_2<String, ? extends d.d.a.j.c.e_2> request) {
        progressDialog.show();
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        progressDialog.dismiss();
        try {
            // Parse errors and any other exception here are swallowed, so the user gets no
            // message, and the progress dialog has already been dismissed.
            ResultBean<OrderCreateDataBean> resultBean = new Gson().fromJson(response.a,
                    new TypeToken<ResultBean<OrderCreateDataBean>>() {
                    }.getType());
            if (resultBean.getCode() == 0) {
                BuyActivity.showPayQrDialog(activity, payType, resultBean.getData());
            } else {
                Toast.makeText(activity.hostActivity, resultBean.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            /* ignore */
        }
    }
}
