/*
 * Confirm handler of the activation code dialog on the promotion screen: it reads the typed code
 * and submits it for activation when it is exactly 10 characters long, and otherwise shows the
 * invalid-code toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.util.AppUtils;
import cn.norlelin.hondamaster.activity.PromotionActivity;

import com.hondamaster.pro.R;

public class ActiveCodeInputListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final PromotionActivity.PromotionFragment owner;

    public ActiveCodeInputListener(PromotionActivity.PromotionFragment owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String code = input.getText().toString();
        // The length must be exactly 10; for example, 9 or 11 characters only give the toast.
        if (code != null && code.length() == 10) {
            AppUtils.requestActivationWithError(owner.getActivity(), code);
        } else {
            Toast.makeText(owner.getActivity(), R.string.active_code_err, Toast.LENGTH_SHORT).show();
        }
    }
}
