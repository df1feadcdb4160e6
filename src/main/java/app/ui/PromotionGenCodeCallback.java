/*
 * Handles the reply to the promotion code generation request. The progress dialog is shown when
 * the request starts and cancelled on both paths. Any parsed reply, whatever its result code, has
 * its message shown in a hint dialog, while a failed request or an unparseable reply shows the
 * network error toast.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.ProgressDialog;

import app.prefs.AppHelper;
import cn.norlelin.hondamaster.activity.PromotionActivity;
import cn.norlelin.hondamaster.bean.ResultBean;

public class PromotionGenCodeCallback extends d.d.a.c.c_2 {

    public final PromotionActivity.PromotionFragment owner;
    public final ProgressDialog progressDialog;

    public PromotionGenCodeCallback(PromotionActivity.PromotionFragment owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        progressDialog.cancel();
        AppHelper.showNetworkErrorToast(owner.getActivity());
        super.c(response);
    }

    @Override
    public void e(d.d.a.j.c.e_2<String, ? extends d.d.a.j.c.e_2> request) {
        progressDialog.show();
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        progressDialog.cancel();
        ResultBean<String> resultBean = null;
        try {
            resultBean = new Gson().fromJson(response.a,
                    new TypeToken<ResultBean<String>>() {
                    }.getType());
        } catch (Exception ignored) {
        }

        // The result code is not checked, so success and a server-side refusal both reach the user
        // only through the message text.
        if (resultBean != null) {
            AppHelper.showHintDialog(owner.getActivity(), resultBean.getMessage());
        } else {
            AppHelper.showNetworkErrorToast(owner.getActivity());
        }
    }
}
