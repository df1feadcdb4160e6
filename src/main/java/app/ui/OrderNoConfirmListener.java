/*
 * Confirm handler of an order number dialog: it reads the text in the field at click time and
 * passes it, with no check on its content, together with the stored pay type to
 * BuyActivity.createOrder.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import cn.norlelin.hondamaster.activity.BuyActivity;

public class OrderNoConfirmListener implements DialogInterface.OnClickListener {

    public final BuyActivity activity;
    public final String payType;
    public final EditText order_no;

    public OrderNoConfirmListener(BuyActivity activity, String payType, EditText order_no) {
        this.activity = activity;
        this.payType = payType;
        this.order_no = order_no;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String no = order_no.getText().toString();
        BuyActivity.createOrder(activity, payType, no);
    }
}
