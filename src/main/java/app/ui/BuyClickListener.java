/*
 * Purchase button handler. It stops with a toast when the privilege level is already 2. Otherwise,
 * if a pay type and order number from an earlier purchase are still saved, it first sends an order
 * query with them. It then opens a dialog for typing an activation code, prefilled with the code
 * saved under "key", which submits the code only when it is exactly 10 characters long.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.prefs.AppHelper;
import app.util.AppUtils;
import cn.norlelin.hondamaster.activity.BuyActivity;

import com.hondamaster.pro.R;

public class BuyClickListener implements View.OnClickListener {
    public final BuyActivity activity;

    public BuyClickListener(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 专业版
        final int level = AppUtils.getPrivilegeLevel();
        // Level 2 ends the click here, so neither the order query nor the code dialog appears.
        if (level == 2) {
            Toast.makeText(activity.hostActivity, R.string.message_is_pro, Toast.LENGTH_SHORT).show();
            return;
        }
        //主动查询订单
        final String payTypeStr = activity.settings.getString("pay_type_str", "");
        final String orderNo = activity.settings.getString("order_no", "");
        // Both saved values are emptied when ActivateCallback receives a code, so this query only
        // runs while an order is still pending.
        if (!payTypeStr.isEmpty() && !orderNo.isEmpty()) {
            // A saved type of "ali" maps to 3 and every other value maps to 2; for example, "wx"
            // sends 2.
            int pay_type = 2;
            if (payTypeStr.equals("ali")) {
                pay_type = 3;
            }
            //请求服务器
            String url = AppHelper.buildAddrUrl("buyx.vehicle-tool.example/api/order/query");
            d.d.a.j.c.e_2 request = new d.d.a.j.a_2<>(url);
            request.e = activity;
            request.f("order_no", orderNo);
            request.e("pay_type", pay_type);
            request.a(new ActivationCallback(activity));
            try {
                // The thread pauses 300 ms after the query is dispatched and before the dialog is
                // built.
                Thread.sleep(300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String key = activity.settings.getString("key", "");
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity.hostActivity);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.input_active_code);
        final EditText input = new EditText(activity.hostActivity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(key);
        dialog.setView(input);
        dialog.setPositiveButton(R.string.active, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = input.getText().toString();
                if (code != null && code.length() == 10) {
                    AppUtils.requestActivationWithError(activity.hostActivity, code);
                } else {
                    Toast.makeText(activity.hostActivity, R.string.active_code_err, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }
}
