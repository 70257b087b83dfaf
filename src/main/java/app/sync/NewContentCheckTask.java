/*
 * Checks the server for new content in one category. It collects the sync IDs already stored for
 * that category, posts them to the url given by the caller, and saves every returned video as new.
 * The outcome is "successCheck" if at least one save succeeded and "errorCheck" otherwise. It goes
 * to listener.onCheckFinished after the blocking progress dialog is closed, and listener must be
 * assigned before the task completes.
 */
package app.sync;

import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.app.ProgressDialog;
import android.content.Context;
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

public class NewContentCheckTask extends AsyncTask<String, Void, String> {

    private OkHttpClient httpClient;
    private ProgressDialog progressDialog;
    private Context context;
    private AppDatabase database;
    public ActivityCallback listener = null;

    /**
     * The endpoint and database category are fixed per task instance; the execute parameters are
     * ignored.
     */
    private String url;
    private String category;

    public NewContentCheckTask(Context context, AppDatabase database, String url, String category) {
        this.context = context;
        this.database = database;
        this.url = url;
        this.category = category;
    }

    // call post syncids
    private String postSyncIds(final String url, final String syncIds) throws IOException {

        // Sends the IDs as the single form field syncID and returns the body text whatever the
        // HTTP status is.
        FormBody formBody = new FormBody.Builder()
                .add("syncID", syncIds)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        // Get response
        return httpClient.newCall(request).execute().body().string();
    }

    @Override
    protected String doInBackground(String... strings) {
        // The default outcome. An empty category (no request is sent), a blank reply, no
        // successful save or any exception all leave it as "errorCheck".
        String result = "errorCheck";
        try {
            httpClient = new OkHttpClient();
            // Replaces the database passed to the constructor before any query runs.
            database = AppDatabase.getInstance(context.getApplicationContext());
            // tüm kayıtları al syncID ler için
            List<Videolar> storedVideos = database.getVideos(category, "DESC");
            List<String> videoSyncs = new ArrayList<>();
            for (Videolar video : storedVideos) {
                videoSyncs.add(Integer.toString(video.getSyncID()));
            }
            // sync id lis ayracla birleştir
            if (videoSyncs.size()>0) {
                // Example: stored IDs 5 and 9 are sent as "5, 9".
                String syncIDS = TextUtils.join(", ", videoSyncs);
                AppLogger.debug("NewContentCheckTask doInBackground syncIDS: " + syncIDS);
                final String jsonResponse = postSyncIds(url, syncIDS);
                if (!AppUtils.isBlank(jsonResponse)){
                    Gson gson = new Gson();
                    // Expects a JSON array of video objects; a malformed reply throws into the
                    // catch below.
                    List<Videolar> videoList = Arrays.asList(gson.fromJson(jsonResponse, Videolar[].class));
                    boolean success = false;
                    for (Videolar video : videoList) {
                        AppLogger.info("Bölüm Başlık # : > " + video.getBaslik());
                        video.setStatus("new");
                        video.setDownload("");
                        // saveVideo is called before the OR, so every video is saved. With the
                        // operands swapped, short-circuiting would skip saves once one had
                        // succeeded. Example: saves returning false, true, false leave success
                        // true.
                        success = database.saveVideo(video) || success;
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
        // onPostExecute is skipped on cancellation, so only the dialog is closed and the listener
        // hears nothing.
        progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        // listener starts as null and is called without a check.
        listener.onCheckFinished(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", "Güncelleniyor...", true);
        progressDialog.setCancelable(false);
    }
}
