package app.prefs;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.bean.BaseInfoBean;

/**
 * Callback of the root-info request: the body is parsed into a BaseInfoBean (by the base class,
 * from the type argument) and kept in MyApplication.baseInfo for the notices and the code-10 check.
 */
public class BaseInfoResponseHandler extends d.d.a.c.a_2<BaseInfoBean> {
    @Override
    public void f(d.d.a.i.d_2<BaseInfoBean> response) {
        // Overwrites the value from any earlier request.
        MyApplication.baseInfo = response.a;
    }
}
