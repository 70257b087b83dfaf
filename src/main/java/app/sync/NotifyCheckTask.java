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

import l6.e_2;

import logging.AppLogger;

import app.settings2.AppUtils;

import t8.p_2;
import t8.v_2;
import t8.y_2;

import ui.NotifyListener;

public class NotifyCheckTask extends AsyncTask<String, Void, String> {

    private AppDatabase database;
    private v_2 httpClient;
    private Activity activity;
    private ProgressDialog progressDialog;
    private List<Bildirimler> notifications;
    private NotifyListener listener;

    public NotifyCheckTask(NotificationsActivity activity, NotifyListener listener, List<Bildirimler> notifications) {
        this.listener = listener;
        this.notifications = notifications;
        this.activity = activity;
    }

    // Dismiss the shown progress dialog.
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // call post syncids
    private String postSyncIds(final String url, final String syncIds) throws IOException {
        p_2 formBody = new p_2.a_2()
                .a("syncID", syncIds)
                .b();
        y_2 request = new y_2.a_2().g(url).e(formBody).a();
        // Get response
        String result = httpClient.q(request).b().b().Q();
        return result;
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Bildirim Güncelleniyor...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        AppLogger.debug("NotifyCheckTask doInBackground params: " + strings[0]);
        httpClient = new v_2();
        database = AppDatabase.getDatabase(activity.getApplicationContext());
        try {
            String notifyUrl = "http://www.content-host.example/appServices/notifyMobileJSAndroid/";
            final String jsonResponse = postSyncIds(notifyUrl, strings[0]);

            if (!AppUtils.isBlank(jsonResponse)) {
                e_2 gson = new e_2();
                List<Bildirimler> notifysList = Arrays.asList((Bildirimler[]) gson.h(jsonResponse, Bildirimler[].class));
                for (int i=0;  i<notifysList.size();i++){
                    AppLogger.info("name #" + i + " : > " + notifysList.get(i).getNotifyTitle());
                    AppLogger.info("name #" + i + " : > " + notifysList.get(i).toString());

                    this.database.saveNotify(notifysList.get(i));
                    this.notifications.add(notifysList.get(i));
                }
            }

            return "successCheck";
        } catch (IOException | IllegalStateException | JsonSyntaxException ioEx) {
            ioEx.printStackTrace();
            return "errorCheck";
        }
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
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
        if (!result.equals("errorCheck")) {
            this.listener.onNotificationsLoaded(this.database.getNotifications());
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
