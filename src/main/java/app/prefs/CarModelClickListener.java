/*
 * Confirms a car model picked from a list dialog: tapping row which opens a second dialog naming
 * labels[which], and confirming saves values[which] under car_model, cancels both dialogs and
 * starts a MessageTask on the thread pool. values and labels are read as parallel arrays and must
 * both have more than which entries.
 */
package app.prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.hondamaster.pro.R;

import app.ui.task.MessageTask;

public class CarModelClickListener implements DialogInterface.OnClickListener {

    public final CarModelSelector selector;
    public final String[] values;
    public final String[] labels;

    public CarModelClickListener(CarModelSelector selector, String[] values, String[] labels) {
        this.selector = selector;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(selector.activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.hint);
        // Captured before the confirm dialog is built because the confirm button's listener
        // declares its own which parameter, which hides this one.
        final String value = values[which];
        builder.setMessage(String.format(selector.activity.getString(R.string.summary_init_select_car_model), labels[which]));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface confirmDialog, int which) {
                dialog.cancel();
                confirmDialog.cancel();
                PrefStore.getInstance(selector.activity).saveString("car_model", value);
                new MessageTask(selector.activity, selector.activity.getString(R.string.crack_ok)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // The empty handler means this button only closes the confirm dialog; the list dialog is
        // left open so another model can be picked.
        builder.setNegativeButton(R.string.reselect_car_model, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
