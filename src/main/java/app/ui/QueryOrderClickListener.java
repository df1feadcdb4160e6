/*
 * Dialog button handler that lets the user correct an order number before querying it again. It
 * inflates the query order layout, prefills its field with the stored order number, and shows an
 * input dialog whose confirm button runs ConfirmOrderListener, which queries whatever number is in
 * the field at that moment.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cn.norlelin.hondamaster.activity.BuyActivity;

import com.hondamaster.pro.R;

public class QueryOrderClickListener implements DialogInterface.OnClickListener {
    public final BuyActivity activity;
    public final String payType;
    public final String orderNo;

    public QueryOrderClickListener(BuyActivity activity, String payType, String orderNo) {
        this.activity = activity;
        this.payType = payType;
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //显示输入框
        final BuyActivity activity = this.activity;
        final String payType = this.payType;
        final String orderNo = this.orderNo;
        final int type = BuyActivity.NONE;
        View view = View.inflate(activity, R.layout.query_order_dialog,null);
        final EditText order_no = view.findViewById(R.id.order_no);
        order_no.setText(orderNo); //输入框默认为原来的订单号

        final AlertDialog.Builder inputDialog = new AlertDialog.Builder(activity.hostActivity);
        inputDialog.setTitle(R.string.input_order_no);
        inputDialog.setView(view);
        inputDialog.setPositiveButton(R.string.confirm,
                new ConfirmOrderListener(activity, payType, order_no));
        // No negative button is set, so the dialog is closed by confirming or by the default back
        // and outside-touch handling of a cancelable AlertDialog.
        inputDialog.show();
    }
}
