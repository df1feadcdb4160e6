/*
 * Handles a server reply whose JSON decodes into a ResultBean of String. On code 0 it saves the
 * returned key under "key" in the activity's settings. It then uses root shell commands to remount
 * /system writable, create /etc/hondamaster and write the key to /etc/hondamaster/activeCode. On
 * code 99 it blanks the saved payment type and order number instead.
 */
package app.ui;

import app.util.AppUtils;

import cn.norlelin.hondamaster.activity.BuyActivity;
import cn.norlelin.hondamaster.bean.ResultBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ActivationCallback extends d.d.a.c.c_2{
    public final BuyActivity activity;

    public ActivationCallback(BuyActivity buyActivity) {
        super();
        this.activity = buyActivity;
    }

    @Override
    public void c(d.d.a.i.d_2<String> response) {
        super.c(response);
    }

    @Override
    public void e(d.d.a.j.c.e_2<String, ? extends d.d.a.j.c.e_2> request) {
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        String response_str = response.a;

        try{
            ResultBean<String> resultBean = new Gson().fromJson(response_str, new TypeToken<ResultBean<String>>() {}.getType());
            if(resultBean.getCode()==0){
                String key = resultBean.getData();
                activity.settings.saveString("key",key);
                // The remount runs before the mkdir, chmod and echo, which all write below
                // /etc/hondamaster.
                AppUtils.runRootCommand("mount -o remount,rw /system");
                AppUtils.runRootCommand("mkdir /etc/hondamaster");
                AppUtils.runRootCommand("chmod -R 755 /etc/hondamaster");
                // quote the key so the shell treats it as plain text
                String quotedKey = "'" + String.valueOf(key).replace("'", "'\\''") + "'";
                AppUtils.runRootCommand("echo "+quotedKey+" > /etc/hondamaster/activeCode");
            }else if(resultBean.getCode()==99){
                activity.settings.putString2("pay_type_str","");
                activity.settings.putString2("order_no","");
            }
        }catch (Exception e){

        }

    }
}
