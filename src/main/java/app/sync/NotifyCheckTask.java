/*
 * Fetches new notifications from the server and merges them into both the local database and the
 * caller's list. The execute argument is posted as the syncID form field, and each notification in
 * the JSON reply is saved and appended to the list given to the constructor. A progress dialog,
 * created lazily by showProgress, covers the work. onPostExecute closes it unless the activity is
 * finishing, and on success hands the listener every notification read back from the database.
 */
package app.sync;

import air.com.meviza.AbdulkadirGeylani.activities.NotificationsActivity;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;

import data.AppDatabase;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import logging.AppLogger;

import app.settings2.AppUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ui.NotifyListener;

public class NotifyCheckTask extends AsyncTask<String, Void, String> {

    private AppDatabase database;
    private OkHttpClient httpClient;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * The caller's own list, mutated from the background thread in doInBackground.
     */
    private List<Bildirimler> notifications;
    private NotifyListener listener;

    public NotifyCheckTask(NotificationsActivity activity, NotifyListener listener, List<Bildirimler> notifications) {
        this.listener = listener;
        this.notifications = notifications;
        this.activity = activity;
    }

    // Dismiss the shown progress dialog.
    private void dismissProgress() {
        // The guard leaves a dialog that was never created, or is already closed, alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // call post syncids
    private String postSyncIds(final String url, final String syncIds) throws IOException {
        FormBody formBody = new FormBody.Builder()
                .add("syncID", syncIds)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        // Get response
        return httpClient.newCall(request).execute().body().string();
    }

    private void showProgress() {
        // Built once and reused, so a later call only shows the same dialog again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Bildirim Güncelleniyor...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        // strings[0] must be present; it is logged and sent unchanged as the syncID value.
        AppLogger.debug("NotifyCheckTask doInBackground params: " + strings[0]);
        httpClient = new OkHttpClient();
        // Assigned here and read again in onPostExecute, which runs only after this method
        // returns.
        database = AppDatabase.getInstance(activity.getApplicationContext());
        try {
            String notifyUrl = "http://www.content-host.example/appServices/notifyMobileJSAndroid/";
            final String jsonResponse = postSyncIds(notifyUrl, strings[0]);

            // A blank reply is not an error: nothing is saved and the task still reports
            // "successCheck".
            if (!AppUtils.isBlank(jsonResponse)) {
                Gson gson = new Gson();
                List<Bildirimler> notifysList = Arrays.asList(gson.fromJson(jsonResponse, Bildirimler[].class));
                for (int i=0;  i<notifysList.size();i++){
                    AppLogger.info("name #" + i + " : > " + notifysList.get(i).getNotifyTitle());
                    AppLogger.info("name #" + i + " : > " + notifysList.get(i).toString());

                    this.database.saveNotify(notifysList.get(i));
                    // Each notification goes to the database and to the shared list, in reply
                    // order.
                    this.notifications.add(notifysList.get(i));
                }
            }

            return "successCheck";
        } catch (IOException | IllegalStateException | JsonSyntaxException ex) {
            // Only network, illegal-state and JSON syntax failures become "errorCheck"; other
            // runtime exceptions are not caught here.
            ex.printStackTrace();
            return "errorCheck";
        }
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        // The dialog of an activity that is finishing is not touched.
        if (!activity.isFinishing()) {
            dismissProgress();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        AppLogger.info("NotifyCheckTask onPostExecute: " + result);
        if (!activity.isFinishing()) {
            // Unless this activity is finishing,
            // dismiss the progress indicator
            dismissProgress();
        }
        // Any result other than "errorCheck" reloads the full notification set from the database,
        // not just the newly fetched items.
        if (!result.equals("errorCheck")) {
            this.listener.onNotificationsLoaded(this.database.getAllNotifications());
        }

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
    }

}
