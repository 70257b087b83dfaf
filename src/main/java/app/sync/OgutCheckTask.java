/*
 * Looks for new "ogut" videos. It joins the sync IDs of the ones already stored, posts them to a
 * fixed service endpoint, and saves each video in the JSON reply with status "new" and an empty
 * download field. onPreExecute blocks the screen with a non-cancelable dialog. onPostExecute
 * closes it and reports "successCheck" if at least one save succeeded, otherwise "errorCheck". The
 * report goes through listener, which must be set before the task completes.
 */
package app.sync;

import air.com.meviza.AbdulkadirGeylani.activities.AltinOgutlerActivity;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import callbacks.ActivityCallback;

import data.AppDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import logging.AppLogger;

import app.settings2.AppUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OgutCheckTask extends AsyncTask<String, Void, String> {

    private OkHttpClient httpClient;
    private ProgressDialog progressDialog;
    private Activity activity;
    private AppDatabase database;
    /**
     * Starts null; onPostExecute calls it without a check.
     */
    public ActivityCallback listener = null;

    public OgutCheckTask(AltinOgutlerActivity activity, AppDatabase database) {
        this.activity = activity;
        this.database = database;
    }

    // call post syncids
    private String postSyncIds(final String url, final String syncIds) throws IOException {
        // Single form field syncID; the response body text is returned regardless of HTTP status.
        FormBody formBody = new FormBody.Builder()
                .add("syncID", syncIds)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        // Get response
        return httpClient.newCall(request).execute().body().string();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Stays "errorCheck" when no ogut videos are stored (no request is made), when the reply
        // is blank, when nothing saves, or when anything throws.
        String result = "errorCheck";
        try {
            this.httpClient = new OkHttpClient();
            // The database given to the constructor is replaced here by AppDatabase.getInstance.
            this.database = AppDatabase.getInstance(this.activity.getApplicationContext());
            // tüm kayıtları al syncID ler için
            List<Videolar> storedVideos = this.database.getVideos("ogut", "DESC");
            List<String> videoSyncs = new ArrayList<>();
            for (Videolar video : storedVideos) {
                videoSyncs.add(Integer.toString(video.getSyncID()));
            }
            // sync id lis ayracla birleştir
            if (videoSyncs.size()>0) {
                // Example: stored IDs 21, 20 and 8 become the string "21, 20, 8".
                String syncIDS = TextUtils.join(", ", videoSyncs);
                AppLogger.debug("OgutCheckTask doInBackground syncIDS: " + syncIDS);
                String url = "http://www.content-host.example/appservices/ogutlerMobileJS/";

                final String jsonResponse = this.postSyncIds(url, syncIDS);

                if (!AppUtils.isBlank(jsonResponse)){
                    Gson gson = new Gson();
                    // The reply must be a JSON array of video objects; otherwise the catch below
                    // leaves the result as "errorCheck".
                    List<Videolar> videosList = Arrays.asList(gson.fromJson(jsonResponse, Videolar[].class));
                    boolean success = false;
                    for (Videolar video : videosList) {
                        AppLogger.info("Öğüt Başlık # : > " + video.getBaslik());
                        video.setStatus("new");
                        video.setDownload("");
                        // The save sits left of the OR so it runs for every video, and success
                        // stays true once any save has returned true.
                        success = this.database.saveVideo(video) || success;
                    }
                    if (success) {
                        result = "successCheck";
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        // On cancellation onPostExecute does not run, so only the dialog is closed.
        progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        this.listener.onCheckFinished(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and non-cancelable, so the screen stays blocked until onPostExecute or
        // onCancelled.
        progressDialog = ProgressDialog.show(this.activity, "", "Öğütler Güncelleniyor...", true);
        progressDialog.setCancelable(false);
    }

}
