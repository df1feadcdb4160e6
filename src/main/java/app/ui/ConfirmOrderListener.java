/*
 * Confirm handler of the order number input dialog: it reads the number in the field at the moment
 * of the click and queries that order with the pay type fixed when the listener was built.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import cn.norlelin.hondamaster.activity.BuyActivity;

public class ConfirmOrderListener implements DialogInterface.OnClickListener {
    public final BuyActivity activity;
    public final String payType;
    public final EditText order_no;

    public ConfirmOrderListener(BuyActivity activity, String payType, EditText order_no) {
        this.activity = activity;
        this.payType = payType;
        this.order_no = order_no;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BuyActivity.queryOrder(activity, payType, order_no.getText().toString());
    }
}
