/*
 * Requests a purchase notice and, on success, shows it in an agreement dialog with HTML text and a
 * QR bitmap made from the returned URL. The busy dialog passed in is shown by e and dismissed by
 * both c and f, so it closes whichever of those runs. Confirming reads an agent name from
 * /etc/hondamaster/agent after root commands. A real agent name places an order under that name.
 * An empty or "official" name asks for a coupon when promotion is 1, and otherwise places an order
 * with an empty agent.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;

import cn.norlelin.hondamaster.activity.BuyActivity;
import cn.norlelin.hondamaster.bean.ReadingDataBean;
import cn.norlelin.hondamaster.bean.ResultBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hondamaster.pro.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BuyNoticeCallback extends d.d.a.c.c_2 {
    public final BuyActivity activity;
    public final Dialog dialog;
    /**
     * The order number is forwarded unchanged to either the coupon dialog or createOrder.
     */
    public final String orderNo;
    public BuyNoticeCallback(BuyActivity activity, Dialog dialog, String orderNo) {
        this.activity = activity;
        this.dialog = dialog;
        this.orderNo = orderNo;
    }

    @Override
    public void e(d.d.a.j.c.e_2<String, ? extends d.d.a.j.c.e_2> request) {
        dialog.show();
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        dialog.dismiss();
        Toast.makeText(activity.hostActivity, R.string.buy_network_err_hints, Toast.LENGTH_LONG).show();
        super.c(response);
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        dialog.dismiss();
        try {
            // response.a is parsed as JSON into a ResultBean of ReadingDataBean. Any non-zero code
            // shows the bean's own message as a toast instead of the dialog.
            ResultBean<ReadingDataBean> resultBean = new Gson().fromJson(response.a, new TypeToken<ResultBean<ReadingDataBean>>() {}.getType());
            if(resultBean.getCode()==0){
                ReadingDataBean readingDataBean = resultBean.getData();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.hostActivity);
                builder.setTitle(R.string.buy_agree);
                LayoutInflater inflater = activity.hostActivity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.dialog_buy_agree,null,false);
                ImageView qrImageView = (ImageView) layout.findViewById(R.id.iv_buy_notice_qr);
                TextView textView = (TextView) layout.findViewById(R.id.tv_buy_notice);
                textView.setText(Html.fromHtml(readingDataBean.getText()));
                Bitmap qrcode = AppUtils.createQrCode(readingDataBean.getUrl() , 240, 240, "UTF-8", "L", "1", Color.BLACK, Color.WHITE, null,0.2f, null);
                qrImageView.setImageBitmap(qrcode);
                builder.setView(layout);
                builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                builder.setPositiveButton(R.string.buy_confirm, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // Stays empty when the agent file does not exist, which sends the flow down
                    // the official branch.
                    String companyName = "";
                    try {
                        AppUtils.runRootCommand("mount -o remount,rw /system");
                        AppUtils.runRootCommand("chmod -R 755 /etc/hondamaster");
                        String fileData = AppUtils.readStreamToString(new FileInputStream("/etc/hondamaster/agent"));
                        // Trimmed so that a trailing newline or spaces in the file do not stop a
                        // match with "official".
                        companyName = fileData.trim();
                    } catch (FileNotFoundException e) {

                    }
                    // Example: a file containing "official" plus a newline trims to official and
                    // takes this branch. A file containing shopA skips it and passes shopA as the
                    // agent to createOrder.
                    if (companyName.equals("") || companyName.equals("official")) {
                        if (1 == readingDataBean.getPromotion()) {
                            activity.getCouponByDialog(orderNo);
                        } else {
                            BuyActivity.createOrder(activity, orderNo, "");
                        }
                    }
                    else {
                        BuyActivity.createOrder(activity, orderNo, companyName);
                    }
                });
                builder.show();
            }else{
                Toast.makeText(activity.hostActivity,resultBean.getMessage(),Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){

        }
    }
}
