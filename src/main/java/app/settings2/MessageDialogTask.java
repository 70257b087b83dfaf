/*
 * Shows a non-cancelable alert with one button on an activity's UI thread and records each shown
 * dialog in a shared static list, so all of them can be closed at once. show posts the task
 * through runOnUiThread, and run builds, registers and shows the dialog. The button handler
 * unregisters and dismisses it, then may finish the activity, while dismissAll dismisses whatever
 * is still listed and empties the list.
 */
package app.settings2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

public class MessageDialogTask implements Runnable {
    /**
     * Every access holds this list's monitor, and a task is added only after its dialog exists, so
     * dismissAll never meets a null dialog.
     */
    private static final ArrayList<MessageDialogTask> pendingDialogs = new ArrayList<>();
    private Activity activity;
    private AlertDialog dialog;
    private String title;
    private String message;
    private boolean finishOnDismiss;

    private MessageDialogTask(Activity activity, String title, String message, boolean finishOnDismiss) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }

    public static void dismissAll() {
        synchronized(pendingDialogs) {
            for (MessageDialogTask task : pendingDialogs) {
                if (task.dialog.isShowing())
                    task.dialog.dismiss();
            }
            pendingDialogs.clear();
        }
    }

    public static void show(Activity activity, String title, String message, boolean finishOnDismiss) {
        activity.runOnUiThread(new MessageDialogTask(activity, title, message, finishOnDismiss));
    }

    private void onDialogButtonClicked(DialogInterface dialogInterface, int which) {
        synchronized(pendingDialogs) {
            pendingDialogs.remove(this);
            this.dialog.dismiss();
        }

        if (this.finishOnDismiss)
            activity.finish();
    }

    @Override
    public void run() {
        try {
            // A finishing activity gets no dialog, and the task is never registered.
            if (activity.isFinishing())
                return;

            dialog = new AlertDialog.Builder(activity).create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Tamam", (dialogInterface, which) ->
                    onDialogButtonClicked(dialogInterface, which));

            synchronized(pendingDialogs) {
                pendingDialogs.add(this);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
