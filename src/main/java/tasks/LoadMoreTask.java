/*
 * The Integer result drives the UI: a positive value is the number of saved entries, 0 means
 * nothing to ask for or nothing returned, and -1 means an HTTP or parse failure. doInBackground
 * finds the smallest stored syncID, posts it, parses the JSON array answer and saves each entry.
 * onPostExecute then reloads the adapter.
 */
package tasks;

import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;

import android.app.Activity;
import android.os.AsyncTask;

import adapters.NotificationAdapter;

import app.settings2.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import data.AppDatabase;

import logging.AppLogger;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the notifications older than the oldest stored one from the notify service, saves them and
 * shows the stored list again.
 */
public class LoadMoreTask extends AsyncTask<Void, Void, Integer> {

    /** Load-more path of the notify service; posts "lastSyncID", the oldest syncID already stored. */
    public static final String LOAD_MORE_URL = "http://www.content-host.example/appServices/notifyMobileJSAndroid/loadMore/";

    private final Activity activity;
    private final AppDatabase database;
    private final NotificationAdapter adapter;

    public LoadMoreTask(Activity activity, AppDatabase database, NotificationAdapter adapter) {
        this.activity = activity;
        this.database = database;
        this.adapter = adapter;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Starting at Integer.MAX_VALUE lets any stored syncID lower it; stored IDs 40, 12 and 31
        // leave 12 as the lastSyncID posted.
        int oldest = Integer.MAX_VALUE;
        for (Bildirimler notification : database.getAllNotifications()) {
            oldest = Math.min(oldest, notification.getSyncID());
        }
        // A value still at MAX_VALUE means the store is empty, so there is no anchor to send; the
        // request is skipped and 0 is reported.
        if (oldest == Integer.MAX_VALUE) {
            return 0;
        }
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("lastSyncID", Integer.toString(oldest))
                    .build();
            Request request = new Request.Builder().url(LOAD_MORE_URL).post(formBody).build();
            String json;
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A non-2xx status or a missing body counts as failure (-1), which is distinct
                // from an empty answer. try-with-resources closes the response on either path.
                if (!response.isSuccessful() || response.body() == null) {
                    return -1;
                }
                json = response.body().string();
            }
            if (AppUtils.isBlank(json)) {
                return 0;
            }
            Bildirimler[] older = new Gson().fromJson(json, Bildirimler[].class);
            // Gson yields null for a JSON null literal, and that case is treated as nothing new.
            if (older == null) {
                return 0;
            }
            for (Bildirimler notification : older) {
                database.saveNotify(notification);
            }
            return older.length;
        } catch (IOException | IllegalStateException | JsonSyntaxException e) {
            AppLogger.logException(e, "LoadMoreTask");
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        super.onPostExecute(count);
        AppLogger.info("LoadMoreTask loaded: " + count);
        // Only a positive count triggers a refresh. The adapter then gets the full stored list,
        // not just the new rows, while -1 and 0 leave it as it was.
        if (count > 0 && !activity.isFinishing()) {
            List<Bildirimler> all = database.getAllNotifications();
            adapter.updateItems(all);
        }
    }
}
