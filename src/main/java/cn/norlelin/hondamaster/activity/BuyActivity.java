/*
 * Purchase screen: onCreate wires five clickable views to listener classes that receive this
 * activity, and static helpers build the dialog or request for each step. requestAgree and
 * createOrder show a progress dialog and hand it, with the pay type, to BuyNoticeCallback or
 * OrderCreateCallback. showPayQrDialog saves the pay type and order number in PrefStore and shows
 * a QR code built from the order's URL. queryOrder and showQueryErrorDialog pass the order number
 * on to ActivateCallback or QueryOrderClickListener. Pay type travels as the strings "wx" and
 * "ali", and every dialog here is built on hostActivity.
 */
package cn.norlelin.hondamaster.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.AppHelper;
import app.prefs.PrefStore;
import app.ui.ActivateCallback;
import app.ui.BaseToolbarActivity;
import app.ui.BuyClickListener;
import app.ui.BuyNoticeCallback;
import app.ui.OrderCreateCallback;
import app.ui.OrderNoConfirmListener;
import app.ui.PayOrderClickListener;
import app.ui.QueryOrderClickListener;
import app.ui.BuyWechatClickListener;
import app.ui.WechatPayClickListener;
import app.ui.AliPayClickListener;
import app.ui.WifiSettingsClickListener;
import app.util.AppUtils;

import cn.norlelin.hondamaster.bean.OrderCreateDataBean;

import com.hondamaster.pro.R;

import d.d.a.j.a_2;
import d.d.a.j.c.e_2;

import java.text.NumberFormat;

/**
 * 购买
 */
public class BuyActivity extends BaseToolbarActivity {
    public static final int NONE = 0;
    /**
     * Set in onCreate; showPayQrDialog writes the pending pay type and order number through it, so
     * onCreate must have run before that helper is called.
     */
    public PrefStore settings;
    public Button wechatButton;
    public Button alipayButton;
    public Button networkButton;
    public Button activeButton;

    @Override
    public int layoutResId() {
        return R.layout.activity_buy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PrefStore.getInstance(getApplicationContext());
        // Each result is cast to Button, so the layout must hold these ids as Buttons, or the
        // casts or the listener calls below throw.
        wechatButton = (Button) findViewById(R.id.buy_by_wechat);
        alipayButton = (Button) findViewById(R.id.buy_by_alipay);
        networkButton = (Button) findViewById(R.id.bt_set_network);
        activeButton = (Button) findViewById(R.id.bt_active);

        // wechat follow
        findViewById(R.id.ll_wechat_follow).setOnClickListener(new BuyWechatClickListener(this));
        // buy by wechat
        wechatButton.setOnClickListener(new WechatPayClickListener(this));
        // buy by alipay
        alipayButton.setOnClickListener(new AliPayClickListener(this));
        // set network page
        networkButton.setOnClickListener(new WifiSettingsClickListener(this));
        // active app
        activeButton.setOnClickListener(new BuyClickListener(this));
    }

    /**
     * request user accept notice
     */
    public static void requestAgree(final BuyActivity dialogActivity, final String payType) {
        // An empty Bluetooth address stops the flow here: a non-cancelable notice with one confirm
        // button appears, and no progress dialog or request is made.
        String address = AppHelper.getBluetoothAddress();
        if (address.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity.hostActivity);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.message_active_error_not_open_bluetooth);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.confirm, null);
            builder.show();
            return;
        }
        // show progress dialog
        final ProgressDialog progressDialog = AppHelper.createProgressDialog(
                dialogActivity.hostActivity, dialogActivity.
                        hostActivity.getString(R.string.loading));
        // The progress dialog already exists at this point and goes to BuyNoticeCallback together
        // with the pay type the caller passed in.
        String url = AppHelper.buildAddrUrl("pay.vendor.example/api/agree");
        e_2 e = new a_2<>(url);
        e.e = dialogActivity;
        e.a(new BuyNoticeCallback(dialogActivity, progressDialog, payType));

    }

    /**
     * show qr dialog
     */
    public static void showPayQrDialog(final BuyActivity buyActivity, String payType, OrderCreateDataBean dataBean) {
        // Pay type and order number are written before the dialog is built, so they stay saved
        // even when the user presses cancel.
        buyActivity.settings.putString2("pay_type_str", payType);
        buyActivity.settings.putString2("order_no", dataBean.getOrder_no());
        AlertDialog.Builder builder = new AlertDialog.Builder(buyActivity.hostActivity);
        builder.setCancelable(false);
        LayoutInflater layoutInflater = buyActivity.getLayoutInflater();
        View content = layoutInflater.inflate(R.layout.dialog_buy, null);
        builder.setView(content);
        // image
        ImageView qrImageView = (ImageView) content.findViewById(R.id.iv_buy_qr);
        // order no
        TextView orderNoTv = (TextView) content.findViewById(R.id.id_tv_buy_order_no);
        // price
        TextView origPriceTv = (TextView) content.findViewById(R.id.id_tv_orig_price);
        TextView discountTv = (TextView) content.findViewById(R.id.id_tv_discount);
        TextView priceTv = (TextView) content.findViewById(R.id.id_tv_buy_price);
        // Only "wx" selects the first title; "ali" and any other value get the second.
        if (payType.equals("wx")) {
            builder.setTitle(R.string.buy_scan_qr_wx_title);
        } else {
            builder.setTitle(R.string.buy_scan_qr_ali_title);
        }
        // order no
        orderNoTv.setText(String.format(buyActivity.getString(R.string.buy_scan_qr_order_no),
                dataBean.getOrder_no()));
        // original price
        origPriceTv.setText(String.format(buyActivity.getString(R.string.buy_scan_qr_orig_price), formatPrice(dataBean.getOrig_price())));
        // discount price
        discountTv.setText(String.format(buyActivity.getString(R.string.buy_scan_qr_discount_price), formatPrice(dataBean.getDiscount())));
        // price
        priceTv.setText(String.format(buyActivity.getString(R.string.buy_scan_qr_price), formatPrice(dataBean.getPrice())));
        // discount and price are only visible when there is a (negative) discount
        boolean hasDiscount = dataBean.getDiscount() < 0;
        // With a discount of -5 both lines show; with 0 or a positive value they become INVISIBLE,
        // which still keeps their space in the layout. The original price line is shown in every
        // case.
        int visibility = hasDiscount ? View.VISIBLE : View.INVISIBLE;
        discountTv.setVisibility(visibility);
        priceTv.setVisibility(visibility);
        // generate qr image
        Bitmap bitmap = AppUtils.createQrCode(dataBean.getUrl(), 240, 240,
                "UTF-8", "L", "1", Color.BLACK, Color.WHITE,
                null, 0.2F, null);
        // The bitmap encodes the order's URL at 240 by 240 pixels, black on white.
        qrImageView.setImageBitmap(bitmap);
        // Confirm hands the pay type and the whole order bean to PayOrderClickListener; cancel
        // only closes the dialog.
        builder.setPositiveButton(R.string.buy_scan_qr_ok,
                new PayOrderClickListener(buyActivity, payType, dataBean));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * ask for a coupon code, then create the order with it
     */
    public void getCouponByDialog(String payType) {
        // The EditText itself, not its text, goes to OrderNoConfirmListener, because the coupon is
        // typed only after this method returns; the listener also receives the pay type.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.hint);
        EditText coupon = new EditText(hostActivity);
        coupon.setHint(R.string.input_coupon);
        builder.setView(coupon);
        builder.setPositiveButton(R.string.confirm, new OrderNoConfirmListener(this, payType, coupon));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * create buy order
     */
    public static void createOrder(final BuyActivity buyActivity, final String payType, String coupon) {
        // check pay type
        // 2 : wechat
        // 3 : alipay
        int payTypeInt;
        // Any pay type other than "ali", including "wx", is sent as 2.
        if (payType.equals("ali")) {
            payTypeInt = 3;
        } else {
            payTypeInt = 2;
        }
        // show progress dialog
        final ProgressDialog progressDialog = AppHelper.createProgressDialog(
                buyActivity.hostActivity, buyActivity.hostActivity.getString(R.string.loading));

        // The loading dialog is shown before the request and passed to OrderCreateCallback along
        // with the caller's pay type string.
        String url = AppHelper.buildAddrUrl("pay.vendor.example/api/order/create");
        e_2 e = new a_2<>(url);
        e.e = buyActivity;
        // pay_type goes as the int chosen above, and coupon as the string passed in.
        e.e("pay_type", payTypeInt);
        e.f("coupon", coupon);
        e.a(new OrderCreateCallback(buyActivity, progressDialog, payType));
    }

    /**
     * query order
     */
    public static void queryOrder(final BuyActivity buyActivity, final String payType, final String orderNo) {
        // check payment type
        int payTypeInt = 2;
        // Same mapping as createOrder: "ali" becomes 3, and any other value stays 2.
        if (payType.equals("ali")) {
            payTypeInt = 3;
        }
        // Unlike requestAgree and createOrder, no progress dialog is shown here; ActivateCallback
        // receives the pay type and order number.
        String url = AppHelper.buildAddrUrl("pay.vendor.example/api/order/query");
        e_2 e = new a_2<>(url);
        e.e = buyActivity;
        e.f("order_no", orderNo);
        e.e("pay_type", payTypeInt);
        e.a(new ActivateCallback(buyActivity, payType, orderNo));

    }

    /**
     * \u89e6\u53d1requery\u6309\u94ae
     */
    public static void showQueryErrorDialog(final BuyActivity buyActivity, final String payType, final String orderNo) {
        // Back and outside taps cannot dismiss this dialog. Requery passes the pay type and order
        // number to QueryOrderClickListener, and cancel closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(buyActivity.hostActivity);
        builder.setTitle(R.string.hint);
        builder.setMessage(String.format(buyActivity.getString(R.string.buy_query_error), orderNo));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.buy_requery, new QueryOrderClickListener(buyActivity,payType,orderNo));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * price format
     */
    public static String formatPrice(double price) {
        // getInstance follows the default locale, so the decimal separator does too. With grouping
        // off, 1234.5 prints as "1234.5" rather than "1,234.5" in an English locale. The default
        // keeps at most three fraction digits, so 9.9999 prints as "10".
        NumberFormat numberFormat = NumberFormat.getInstance();
        Double priceObj = new Double(price);
        numberFormat.setGroupingUsed(false);
        String result = numberFormat.format(priceObj);
        return result;
    }

}
