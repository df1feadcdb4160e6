/*
 * Shows a non-cancelable single-choice list of car models built from two parallel string arrays,
 * then asks for confirmation before saving the picked value under car_model. Confirming cancels
 * both the confirm dialog and the list, saves the value and starts a MessageTask on the thread
 * pool. Choosing to reselect closes only the confirm dialog, so the list stays up. Since both
 * dialogs are non-cancelable, the shown code only closes the list after a confirmed choice.
 */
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
        // The loop indexes labels with values' length, so labels must be at least as long as
        // values.
        final String[] values = activity.getResources().getStringArray(R.array.car_model_values);
        final String[] labels = activity.getResources().getStringArray(R.array.car_model);
        ArrayAdapter<CarModelBean> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice);
        // -1 leaves no row checked; an entry whose value is the empty string becomes the checked
        // row, and if several are empty the last one wins.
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
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(activity);
                confirmBuilder.setCancelable(false);
                confirmBuilder.setTitle(R.string.hint);
                // Taken here because the positive button's listener has its own which parameter
                // that hides this one.
                final String value = values[which];
                confirmBuilder.setMessage(String.format(activity.getString(R.string.summary_init_select_car_model), labels[which]));
                confirmBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface confirmDialog, int which) {
                        dialog.cancel();
                        confirmDialog.cancel();
                        PrefStore.getInstance(activity).saveString("car_model", value);
                        new MessageTask(activity, activity.getString(R.string.crack_ok)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                confirmBuilder.setNegativeButton(R.string.reselect_car_model, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                confirmBuilder.show();
            }
        });
        builder.show();
    }
}
