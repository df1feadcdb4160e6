/*
 * Dialog button handler that queries the payment result of an already created order, using the
 * order number in the stored OrderCreateDataBean and the pay type kept with it; this class handles
 * no network reply itself.
 */
package app.ui;

import android.content.DialogInterface;

import cn.norlelin.hondamaster.activity.BuyActivity;
import cn.norlelin.hondamaster.bean.OrderCreateDataBean;

public class PayOrderClickListener implements DialogInterface.OnClickListener{
    public final BuyActivity activity;
    public final String payType;
    public final OrderCreateDataBean orderBean;

    public PayOrderClickListener(BuyActivity activity, String payType, OrderCreateDataBean orderBean) {
        this.activity = activity;
        this.payType = payType;
        this.orderBean = orderBean;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //查询支付结果
        BuyActivity.queryOrder(activity, payType, orderBean.getOrder_no());
    }
}
