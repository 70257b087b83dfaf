/*
 * Reads the stored page of type "meviza" off the main thread and shows it as HTML in the given
 * TextView. A database failure is logged and returns null, which leaves the view unchanged.
 */
package tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import app.settings2.AppUtils;

import data.AppDatabase;

import logging.AppLogger;

public class AboutContentTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final TextView textView;
    private final AppDatabase database;

    public AboutContentTask(Activity activity, TextView textView, AppDatabase database) {
        this.activity = activity;
        this.textView = textView;
        this.database = database;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return database.getPagesByType("meviza");
        } catch (Exception e) {
            AppLogger.logException(e, "about text not loaded");
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        super.onPostExecute(text);
        // Skips the update when nothing was loaded or when the activity is finishing, since its
        // views may already be going away.
        if (text != null && !activity.isFinishing()) {
            textView.setText(AppUtils.fromHtmlCompat(text));
        }
    }
}
