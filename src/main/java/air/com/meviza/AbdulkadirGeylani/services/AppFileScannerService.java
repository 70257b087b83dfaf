/*
 * A background service that, on its first start command, matches files in the app's media folders
 * to videos by the file name of each video's sunucu2 URL and records each match as a finished
 * download. scan() builds a file-name lookup per folder, and markDownloaded() writes or refreshes
 * the Dosyalar row and the video's download mark. Rows the DownloadManager still has queued or
 * running are left to it. The service stops itself after the walk, whether it succeeded or failed.
 */
package air.com.meviza.AbdulkadirGeylani.services;

import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.URLUtil;

import app.settings2.StorageUtils;

import data.AppDatabase;

import logging.AppLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the media folders once and marks the videos whose files are already there as downloaded,
 * each with a finished Dosyalar row. Stops itself when done.
 */
public class AppFileScannerService extends Service {

    /**
     * Set once, so more start commands while the scan runs do not start another thread.
     */
    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            worker = new Thread(() -> {
                try {
                    scan();
                } catch (Exception e) {
                    AppLogger.logException(e, "file scan failed");
                }
                // Runs after success and after a logged failure alike, so the service never
                // outlives the scan.
                stopSelf();
            }, "file-scanner");
            worker.start();
        }
        // If the system kills the service it is not restarted; the next start command scans again.
        return START_NOT_STICKY;
    }

    private void scan() {
        String basePath = StorageUtils.getBasePath(this);
        if (basePath == null) {
            return;
        }
        File[] folders = new File(basePath).listFiles();
        if (folders == null) {
            return;
        }
        AppDatabase database = AppDatabase.getInstance(getApplicationContext());
        int found = 0;
        for (File folder : folders) {
            if (!folder.isDirectory()) {
                continue;
            }
            // The folder name is the video type, except "altinogutler", whose videos have type
            // "ogut".
            String type = folder.getName().equals("altinogutler") ? "ogut" : folder.getName();
            Map<String, Videolar> byFileName = new HashMap<>();
            for (Videolar video : database.getVideos(type, "ASC")) {
                if (video.getSunucu2() != null && !video.getSunucu2().isEmpty()) {
                    // The key is the file name a download of that URL would get; when two videos
                    // give the same name, the later one wins.
                    byFileName.put(URLUtil.guessFileName(video.getSunucu2(), null, null), video);
                }
            }
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                Videolar video = byFileName.get(file.getName());
                // Empty files, and files shorter than the video's recorded size, are taken as
                // incomplete and skipped.
                if (video != null && file.isFile() && file.length() > 0
                        && file.length() >= video.getFileSize() && markDownloaded(database, video, file)) {
                    found++;
                }
            }
        }
        AppLogger.info("AppFileScannerService: " + found + " files marked as downloaded");
    }

    private boolean markDownloaded(AppDatabase database, Videolar video, File file) {
        Dosyalar row = database.findFile(video.getSunucu2());
        // A missing row counts as status 0, which is none of the manager's statuses.
        int status = row == null ? 0 : row.getDownloadStatus();
        if (status == DownloadManager.STATUS_QUEUED || status == DownloadManager.STATUS_RUNNING) {
            return false; // the download manager has it
        }
        // Seconds since the epoch, the same unit as the downloadDate that DownloadManager fills
        // from the request time.
        int now = (int) (System.currentTimeMillis() / 1000);
        boolean isNew = row == null;
        // Only new rows take their metadata from the video; an existing row keeps its own, and
        // only its path, status and sizes are refreshed.
        if (isNew) {
            row = new Dosyalar();
            row.setDownloadURL(video.getSunucu2());
            row.setContentID(video.getSyncID());
            row.setDownloadSefBaslik(video.getSef_baslik());
            row.setDownloadTitle(video.getBaslik());
            row.setDownloadType(video.getTur());
            row.setDownloadHeaders("");
            row.setDownloadDate(video.getDownloadsTime() > 0 ? video.getDownloadsTime() : now);
        }
        row.setDownloadFilePath(file.getAbsolutePath());
        row.setDownloadStatus(DownloadManager.STATUS_DONE);
        row.setFileSize((int) file.length());
        row.setWrittenBytes((int) file.length());
        row.setProgress(100);
        row.setError(0);
        if (isNew) {
            database.saveFile(row);
        } else {
            database.updateFile(row);
        }
        // The video is written only when its mark or time needs a change, and a time it already
        // has is kept.
        if (!"downloaded".equals(video.getDownload()) || video.getDownloadsTime() <= 0) {
            video.setDownload("downloaded");
            if (video.getDownloadsTime() <= 0) {
                video.setDownloadsTime(row.getDownloadDate());
            }
            database.updateVideo(video);
        }
        return true;
    }
}
