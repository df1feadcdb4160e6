/*
 * Home screen: onCreate fills in the car image, the car model name, storage figures and version
 * text, and wires six clickable views to listener classes. It then picks a start-up path from the
 * launch Intent. "restore" moves the task to the back, and "upgraded" opens the car model
 * selector. Otherwise it loads an activation code from PrefStore or a file under /etc/hondamaster
 * and asks for a car model if none is saved; with a model saved, it calls
 * AppUtils.requestActivation when there is a code but no stored sign. Every path ends by checking
 * MyApplication.baseInfo, which may show a dialog for code 8 or 9.
 */
package cn.norlelin.hondamaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.AppHelper;
import app.prefs.CarModelSelector;
import app.prefs.ExitAppDialogListener;
import app.prefs.ExitAppListener;
import app.prefs.OpenUrlDialogListener;
import app.prefs.OpenUrlListener;
import app.prefs.PrefStore;
import app.ui.BaseToolbarActivity;
import app.ui.MoreFeatureClickListener;
import app.ui.OpenInstallClickListener;
import app.ui.OpenMeterClickListener;
import app.ui.OpenStartupVideoClickListener;
import app.ui.PrivilegeDialogClickListener;
import app.ui.WechatClickListener;
import ridge.ipc.RidgeService;
import app.util.AppUtils;

import cn.norlelin.hondamaster.MyApplication;

import com.hondamaster.pro.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * \u9996\u9875
 */
public class MainActivity extends BaseToolbarActivity {
    @Override
    public int layoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity mainActivity = hostActivity;
        // car image
        ImageView carImage = findViewById(R.id.car_image);
        // A result of -1 is replaced by the civic2016 drawable, so the view always gets a
        // resource.
        int modelIconId = AppHelper.getCarModelIcon();
        if (modelIconId == -1) {
            modelIconId = R.drawable.civic2016;
        }
        carImage.setImageResource(modelIconId);
        // car_model
        TextView carNameTextView = findViewById(R.id.car_name);
        String carModel = "";
        PrefStore settings = PrefStore.getInstance(mainActivity);
        // The saved value is looked up in car_model_values, and the name at the same index in
        // car_model is shown, so the two arrays must stay parallel: a match at entry 3 of the
        // values shows entry 3 of the names.
        String modelValue = settings.getString("car_model", "");
        if (!modelValue.equals("")) {
            String[] modelValues = mainActivity.getResources().getStringArray(R.array.car_model_values);
            String[] modelNames = mainActivity.getResources().getStringArray(R.array.car_model);
            for (int i = 0; i < modelValues.length; i++) {
                if (modelValues[i].equals(modelValue)) {
                    carModel = modelNames[i];
                    break;
                }
            }
        }
        // show car name
        if (carModel.equals("")) {
            // An empty saved value and a value that matches no entry both show the unknown-model
            // string.
            carNameTextView.setText(R.string.cal_model_unknown);
        } else {
            carNameTextView.setText(carModel);
        }
        // storage info
        TextView storageTextView = findViewById(R.id.storage);
        HashMap<String, Integer> storage = AppUtils.getStorageInfo();
        storageTextView.setText(String.format(getString(R.string.internal_storage_data), storage.get("total") + "", storage.get("available") + ""));
        // app version
        TextView appTextView = findViewById(R.id.app_version);
        // Two versions are shown: one from AppUtils.getVersionName for this activity and one from
        // AppHelper.getVersionName.
        appTextView.setText(String.format(getString(R.string.app_version),
                AppUtils.getVersionName(hostActivity), AppHelper.getVersionName()));

        // app install
        findViewById(R.id.app_install).setOnClickListener(new OpenInstallClickListener(this));
        // startup video
        findViewById(R.id.startup_video).setOnClickListener(new OpenStartupVideoClickListener(this));
        // custom meter
        findViewById(R.id.custom_meter).setOnClickListener(new OpenMeterClickListener(this));
        // more feature
        findViewById(R.id.more_feature).setOnClickListener(new MoreFeatureClickListener(this));
        // wechat follow
        findViewById(R.id.ll_wechat_follow).setOnClickListener(new WechatClickListener(this));
        // app info
        findViewById(R.id.ll_main_info).setOnClickListener(new PrivilegeDialogClickListener(this));

        // sign is read before the branches and later decides, together with the code, whether
        // activation is requested.
        PrefStore prefStore = PrefStore.getInstance(this);
        Intent  intent = getIntent();
        String sign = prefStore.getString("sign", "");
        boolean restoreRequest = intent.getBooleanExtra("restore", false);
        boolean upgradeShowModel = intent.getBooleanExtra("upgraded",false);
        // restore takes priority over upgraded. When restore is set, the activation and car-model
        // steps are skipped, but the baseInfo check below still runs.
        if (restoreRequest){
            // already init
            AppHelper.moveTaskToBack(this, false);
        } else if (upgradeShowModel) {
            new CarModelSelector(this).showCarModelDialog();
        } else {
        boolean isInit = intent.getBooleanExtra("init", false);
        // When nothing is stored under "key", /system is remounted writable and /etc/hondamaster
        // opened up before the code file is read. A missing file is caught and leaves activeCode
        // empty.
        String activeCode = prefStore.getString("key", "");
        String savedCarModel = prefStore.getString("car_model", "");
        if (activeCode.equals("")) {
            activeCode = "";
            try {
                AppUtils.runShellCommand("mount -o remount,rw /system");
                AppUtils.runShellCommand("chmod -R 777 /etc/hondamaster");

                FileInputStream fileInputStream = new FileInputStream("/etc/hondamaster/activeCode");
                // The file contents are trimmed, so content that is only whitespace counts as no
                // code.
                String strReadLine = AppUtils.readStreamToString(fileInputStream).trim();
                if (!strReadLine.equals("")) {
                    activeCode = strReadLine;
                }
            } catch (FileNotFoundException ignored) {
            }
            if (!activeCode.equals("")) {
                // A code found in the file is stored under "key", so later launches take it from
                // PrefStore and skip the shell commands.
                prefStore.putString2("key", activeCode);
            }
        }

        // init only moves the task to the back; there is no return, so the car-model and
        // activation steps still run.
        if (isInit) {
            AppHelper.moveTaskToBack(this, false);
        }
        // A missing car model comes first: the selector opens and no activation is attempted on
        // this launch.
        if (savedCarModel.isEmpty()) {
            new CarModelSelector(this).showCarModelDialog();
        } else {
            // Activation is requested only when sign is empty and a code exists. For example, an
            // empty sign with a code goes to requestActivation, while a stored sign or an empty
            // code takes this branch instead.
            if (!sign.equals("") || activeCode.equals("")) {
                try {
                    final RidgeService instance = MyApplication.getRidgeService();
                    if (instance != null) {
                        instance.getState();
                        //noinspection ConstantConditions
                        if (2 == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(true);
                            builder.setTitle(R.string.hint);
                            builder.setMessage(Html.fromHtml(getString(R.string.message_no_privilege_basic_free)));
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.setPositiveButton(R.string.buy_now, new ExitAppListener(this));
                            builder.show();
                        }
                        //noinspection ConstantConditions
                        if (1 == 2) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(true);
                            builder.setTitle(R.string.hint);
                            builder.setMessage(Html.fromHtml(getString(R.string.message_no_privilege_youth_free)));
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.setPositiveButton(R.string.buy_now, new ExitAppDialogListener(this));
                            builder.show();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions here are printed and swallowed, so onCreate still reaches the
                    // baseInfo check.
                    e.printStackTrace();
                }
            } else {
                AppUtils.requestActivation(this, activeCode, false);
            }
        }
        }

        // check baseInfo
        final Activity dialogActivity = hostActivity;
        // With no baseInfo the method ends here. Code 0 shows nothing, and nonzero codes other
        // than 8 and 9 also show nothing.
        if (MyApplication.baseInfo == null) {
            return;
        }
        if (MyApplication.baseInfo.getCode() != 0) {
            if (MyApplication.baseInfo.getCode() == 8) {
                // Code 8 shows a cancelable notice with cancel and confirm, and confirm goes to
                // OpenUrlListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                builder.setCancelable(true);
                builder.setTitle(MyApplication.baseInfo.getTitle());
                builder.setMessage(MyApplication.baseInfo.getSummary());
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.confirm, new OpenUrlListener(dialogActivity));
                builder.show();
            }
            if (MyApplication.baseInfo.getCode() == 9) {
                // Code 9 cannot be dismissed by back or an outside tap and has no cancel button;
                // its single confirm goes to OpenUrlDialogListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                builder.setCancelable(false);
                builder.setTitle(MyApplication.baseInfo.getTitle());
                builder.setMessage(MyApplication.baseInfo.getSummary());
                builder.setPositiveButton(R.string.confirm, new OpenUrlDialogListener(dialogActivity));
                builder.show();
            }
        }
    }
}
