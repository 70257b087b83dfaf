/*
 * Turns a notification into a locally stored video. It gathers the sync IDs of the saved "ogut"
 * videos, posts them as one form field, and saves each video the server sends back. It then marks
 * the notification "old" and looks up the video that the notification's content names.
 * onPreExecute shows a blocking dialog, doInBackground does the network and database work off the
 * UI thread, and onPostExecute closes the dialog and passes the video, or null, to listener.
 * listener must be set before the task finishes.
 */
package app.sync;

import air.com.meviza.AbdulkadirGeylani.activities.MainActivity;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import listeners.VideoLoadListener;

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

public class MainOgutNotifyCheckTask extends AsyncTask<Bildirimler, Void, Videolar> {

    /**
     * Created in doInBackground before postSyncIds is called, so postSyncIds works only inside
     * that flow.
     */
    private OkHttpClient httpClient;
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Overwritten in doInBackground by AppDatabase.getInstance before any use, so the constructor
     * argument is not what the background work reads.
     */
    private AppDatabase database;
    public VideoLoadListener listener = null;

    public MainOgutNotifyCheckTask(MainActivity activity, AppDatabase database) {
        this.activity = activity;
        this.database = database;
    }

    // call post syncids
    private String postSyncIds(final String url, final String syncIds) throws IOException {
        // The IDs travel as the single form field syncID, and the body text is returned whatever
        // the HTTP status is.
        FormBody formBody = new FormBody.Builder()
                .add("syncID", syncIds)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        // Get response
        return this.httpClient.newCall(request).execute().body().string();
    }

    @Override
    protected Videolar doInBackground(Bildirimler... bildirim) {
        // Stays null when no ogut videos are stored (no request is made), when the reply is blank,
        // when nothing matches, or when anything throws. onPostExecute passes that null on.
        Videolar result = null;
        try {
            this.httpClient = new OkHttpClient();
            this.database = AppDatabase.getInstance(this.activity.getApplicationContext());
            // tüm kayıtları al syncID ler için
            List<Videolar> storedVideos = this.database.getVideos("ogut", "DESC");
            List<String> videoSyncs = new ArrayList<>();
            for (Videolar video : storedVideos) {
                videoSyncs.add(Integer.toString(video.getSyncID()));
            }
            // sync id lis ayracla birleştir
            if (videoSyncs.size()>0) {
                // Example: stored IDs 12, 7 and 3, in the order getVideos returns them, become the
                // string "12, 7, 3".
                String syncIDS = TextUtils.join(", ", videoSyncs);
                AppLogger.debug("OgutNotifyCheckTask doInBackground syncIDS: " + syncIDS);
                String url = "http://www.content-host.example/appservices/ogutlerMobileJS/";

                final String jsonResponse = this.postSyncIds(url, syncIDS);

                if (!AppUtils.isBlank(jsonResponse)){
                    Gson gson = new Gson();
                    // The reply must be a JSON array of video objects; anything else throws into
                    // the catch below and the result stays null.
                    List<Videolar> videosList = Arrays.asList(gson.fromJson(jsonResponse, Videolar[].class));
                    boolean success = false;
                    for (Videolar video : videosList) {
                        AppLogger.info("Öğüt Başlık # : > " + video.getBaslik());
                        // Every received video is stored as "new" with an empty download field.
                        video.setStatus("new");
                        video.setDownload("");
                        // success is reassigned on each pass, so after the loop it reflects only
                        // the last saveVideo call; with an empty array it stays false.
                        success = this.database.saveVideo(video);
                    }
                    // bildirim[0] must be supplied. Its notify content is the key for findVideo,
                    // so the notification is marked old when the last save succeeded or when that
                    // video already exists locally.
                    if (success || database.findVideo(bildirim[0].getNotifyContent()) != null) {
                        // bildirim gönderildi durumuna getir
                        bildirim[0].setNotifyStatus("old");
                        this.database.updateNotify(bildirim[0]);
                        // kayıt başarılı ya da video zaten kayıtlı ise videoyu çek ve gönder
                        result = database.findVideo(bildirim[0].getNotifyContent());
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCancelled(Videolar result) {
        super.onCancelled(result);
        // Cancellation skips onPostExecute, so only the dialog is closed here and the listener is
        // not called.
        this.progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Videolar video) {
        super.onPostExecute(video);
        this.progressDialog.dismiss();
        // listener starts as null and is called without a check, even when video is null.
        this.listener.onVideoLoaded(video);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and non-cancelable, so the user waits until onPostExecute or onCancelled
        // closes it.
        this.progressDialog = ProgressDialog.show(this.activity, "", "Bildirim Güncelleniyor...", true);
        this.progressDialog.setCancelable(false);
    }

}
