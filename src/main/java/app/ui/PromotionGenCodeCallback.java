package app.ui;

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
            resultBean = new d.c.a.i().b(response.a,
                    new d.c.a.b0.a_2<ResultBean<String>>() {
                    }.b);
        } catch (Exception ignored) {
        }

        if (resultBean != null) {
            AppHelper.showHintDialog(owner.getActivity(), resultBean.getMessage());
        } else {
            AppHelper.showNetworkErrorToast(owner.getActivity());
        }
    }
}
