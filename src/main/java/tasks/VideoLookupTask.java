/*
 * Runs behind a progress dialog that cannot be cancelled. onPreExecute shows it. doInBackground
 * posts the category's stored syncIDs, saves each returned item, then looks up the notification's
 * content among stored videos. onPostExecute closes the dialog and hands the result to listener.
 * Any exception in the background step yields null.
 */
package tasks;

import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.settings2.AppUtils;

import com.google.gson.Gson;

import data.AppDatabase;

import listeners.AudioLoadListener;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the new items of a category from its service, saves them and answers with the notified
 * content (null when it cannot be found); the notification is then marked "old".
 */
public class VideoLookupTask extends AsyncTask<Bildirimler, Void, Videolar> {

    private final Activity activity;
    private final AppDatabase database;
    private final String url;
    private final String category;
    private ProgressDialog progressDialog;
    /**
     * Public and set by the caller before execute. If it stays null, the result is dropped once
     * the dialog closes.
     */
    public AudioLoadListener listener = null;

    public VideoLookupTask(Activity activity, AppDatabase database, String url, String category) {
        this.activity = activity;
        this.database = database;
        this.url = url;
        this.category = category;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", "Bildirim Güncelleniyor...", true);
        progressDialog.setCancelable(false);
    }

    @Override
    protected Videolar doInBackground(Bildirimler... notifications) {
        try {
            Bildirimler notification = notifications[0];
            List<String> syncIDs = new ArrayList<>();
            // The category's stored syncIDs, read in "DESC" order, are joined with ", " into one
            // field; IDs 57, 54 and 50 give "57, 54, 50".
            for (Videolar video : database.getVideos(category, "DESC")) {
                syncIDs.add(Integer.toString(video.getSyncID()));
            }
            FormBody formBody = new FormBody.Builder()
                    .add("syncID", TextUtils.join(", ", syncIDs))
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            String json;
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A missing body becomes an empty string, so the save loop is skipped but the
                // lookup below still runs against what is already stored.
                json = response.body() == null ? "" : response.body().string();
            }
            if (!AppUtils.isBlank(json)) {
                Videolar[] videos = new Gson().fromJson(json, Videolar[].class);
                if (videos != null) {
                    for (Videolar video : videos) {
                        AppLogger.info("VideoLookupTask: " + video.getBaslik());
                        // Each fetched item is stored with status "new" and an empty download
                        // value, replacing whatever the server answer held in those fields.
                        video.setStatus("new");
                        video.setDownload("");
                        database.saveVideo(video);
                    }
                }
            }
            // Only a found match marks the notification "old" and updates it. Without a match its
            // status is unchanged and null goes to the listener.
            Videolar result = database.findVideo(notification.getNotifyContent());
            if (result != null) {
                notification.setNotifyStatus("old");
                database.updateNotify(notification);
            }
            return result;
        } catch (Exception e) {
            AppLogger.logException(e, "VideoLookupTask " + url);
            return null;
        }
    }

    /**
     * Used by both the cancel and finish paths, so whichever one runs closes the dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled(Videolar result) {
        super.onCancelled(result);
        dismissProgress();
    }

    @Override
    protected void onPostExecute(Videolar video) {
        super.onPostExecute(video);
        dismissProgress();
        if (listener != null) {
            listener.onAudioLoaded(video);
        }
    }
}
