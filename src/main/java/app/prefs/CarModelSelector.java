package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import cn.norlelin.hondamaster.bean.CarModelBean;

import com.hondamaster.pro.R;

import app.ui.task.MessageTask;

public final class CarModelSelector {

    public Activity activity;

    public CarModelSelector(Activity activity){
        this.activity = activity;
    }

    public void showCarModelDialog(){
        final String[] values = activity.getResources().getStringArray(R.array.car_model_values);
        final String[] labels = activity.getResources().getStringArray(R.array.car_model);
        ArrayAdapter<CarModelBean> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice);
        int checkedItem = -1;
        for(int i=0;i<values.length;i++){
            adapter.add(new CarModelBean(values[i], labels[i]));
            if("".equals(values[i])){
                checkedItem = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.select_car_model);
        builder.setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                builder1.setCancelable(false);
                builder1.setTitle(R.string.hint);
                final String value = values[which];
                builder1.setMessage(String.format(activity.getString(R.string.summary_init_select_car_model), labels[which]));
                builder1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int which) {
                        dialog.cancel();
                        dialog2.cancel();
                        PrefStore.getInstance(activity).saveString("car_model", value);
                        new MessageTask(activity, activity.getString(R.string.crack_ok)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder1.setNegativeButton(R.string.reselect_car_model, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder1.show();
            }
        });
        builder.show();
    }
}
