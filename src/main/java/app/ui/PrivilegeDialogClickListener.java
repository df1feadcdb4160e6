/*
 * Reads the privilege level from AppUtils and shows a cancelable hint dialog whose message and
 * buttons depend on it. Levels -1 and 0 offer a promotion screen and the buy page, level 1 offers
 * cancel and the buy page, and any other level shows nothing. Any exception while reading the
 * level or building a dialog is caught and only printed.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import app.util.AppUtils;

import cn.norlelin.hondamaster.activity.MainActivity;
import cn.norlelin.hondamaster.activity.PromotionActivity;

import com.hondamaster.pro.R;

public class PrivilegeDialogClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;

    public PrivilegeDialogClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Read once per click and tested by three separate ifs on the same value, so at most
            // one dialog appears.
            int level = AppUtils.getPrivilegeLevel();

            if (level == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.hostActivity);
                builder.setCancelable(true);
                builder.setTitle(R.string.hint);
                // Used as a plain string resource, unlike the other two levels, whose messages are
                // parsed as HTML.
                builder.setMessage(R.string.message_no_privilege_none_main);
                builder.setNegativeButton(R.string.go_promotion, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Launched through mainActivity, with hostActivity supplying the intent's
                        // package.
                        mainActivity.startActivity(new Intent(mainActivity.hostActivity, PromotionActivity.class));
                    }
                });
                builder.setPositiveButton(R.string.buy_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.openBuyPage(mainActivity.hostActivity);
                    }
                });
                builder.show();
            }

            if (level == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.hostActivity);
                builder.setCancelable(true);
                builder.setTitle(R.string.hint);
                // Html.fromHtml turns markup in the resource into styled text inside the dialog.
                builder.setMessage(Html.fromHtml(mainActivity.hostActivity.getString(R.string.message_no_privilege_basic_main)));
                builder.setNegativeButton(R.string.go_promotion, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mainActivity.startActivity(new Intent(mainActivity.hostActivity, PromotionActivity.class));
                    }
                });
                builder.setPositiveButton(R.string.buy_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.openBuyPage(mainActivity.hostActivity);
                    }
                });
                builder.show();
            }

            if (level == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.hostActivity);
                builder.setCancelable(true);
                builder.setTitle(R.string.hint);
                builder.setMessage(Html.fromHtml(mainActivity.hostActivity.getString(R.string.message_no_privilege_youth_main)));
                // A null listener means this button only closes the dialog.
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.buy_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.openBuyPage(mainActivity.hostActivity);
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            // The stack trace goes to standard error, and the click otherwise has no effect.
            e.printStackTrace();
        }
    }
}
