/*
 * Runs file downloads from URLs to absolute paths and mirrors each one in a Dosyalar row and its
 * matching Videolar entry. enqueue, resume and retry all end in start(), which registers a Task
 * under the row's fetchID and hands run() to a two-thread pool. run() calls download(), which
 * streams the body and resumes from the bytes already on disk through a Range request. pause() and
 * remove() only set flags on the Task under its lock, and the worker notices them between reads
 * and settles the row itself. Each status change goes to the listeners through report().
 */
package air.com.meviza.AbdulkadirGeylani.downloadmanager;

import air.com.meviza.AbdulkadirGeylani.exceptions.DownloadInterruptedException;
import air.com.meviza.AbdulkadirGeylani.exceptions.EnqueueException;
import air.com.meviza.AbdulkadirGeylani.exceptions.InvalidStatusException;
import air.com.meviza.AbdulkadirGeylani.exceptions.NotUsableException;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.settings.RangeCallback;

import data.AppDatabase;

import downloads.DownloadRequest;

import errors.DownloadErrorMessages;

import logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each request to its file path on a small pool of background threads and keeps its
 * Dosyalar row up to date. Listeners hear every change on the main thread as
 * onValuesChanged(fetchID, status, progress, writtenBytes, fileSize, error).
 */
public class DownloadManager {

    /**
     * Status codes stored in each row and sent to listeners: QUEUED from start() until run() picks
     * the task up, RUNNING while download() streams, then DONE, PAUSED or ERROR; REMOVED is only
     * reported, as its row is deleted.
     */
    public static final int STATUS_QUEUED = 900;
    public static final int STATUS_RUNNING = 901;
    public static final int STATUS_PAUSED = 902;
    public static final int STATUS_DONE = 903;
    public static final int STATUS_ERROR = 904;
    public static final int STATUS_REMOVED = 905;

    private static final int ERROR_NETWORK = DownloadErrorMessages.ERROR_NETWORK;
    private static final int ERROR_HTTP = DownloadErrorMessages.ERROR_HTTP;
    private static final int ERROR_FILE = DownloadErrorMessages.ERROR_FILE;
    private static final int ERROR_STORAGE_FULL = DownloadErrorMessages.ERROR_STORAGE_FULL;
    private static final int ERROR_UNKNOWN = DownloadErrorMessages.ERROR_UNKNOWN;

    private static DownloadManager instance;

    private final AppDatabase database;
    /**
     * With two threads, at most two downloads transfer at once and the rest wait in the pool's
     * queue as QUEUED; daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "downloads");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so report()'s loop on the main thread can iterate while listeners are added
     * or removed elsewhere.
     */
    private final List<RangeCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds a Task for each download that is queued or running. run() drops the entry when it
     * ends, pause() drops it for a task that has not started, and remove() drops it at once;
     * resume() and retry() treat a missing entry as idle.
     */
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Context context) {
        database = AppDatabase.getInstance(context.getApplicationContext());
        // Rows left queued or running by an earlier process have no thread any more.
        for (Dosyalar row : database.getContinuingDownloads(STATUS_DONE)) {
            if (row.getDownloadStatus() == STATUS_QUEUED || row.getDownloadStatus() == STATUS_RUNNING) {
                row.setDownloadStatus(STATUS_PAUSED);
                database.updateFile(row);
            }
        }
    }

    /**
     * The context is only read on the first call, and only its application context is kept.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void addListener(RangeCallback listener) {
        // Null and duplicate listeners are ignored, so a screen that registers twice hears each
        // change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RangeCallback listener) {
        listeners.remove(listener);
    }

    /** Lets the screens go: their listeners are dropped, the downloads go on. */
    public void release() {
        listeners.clear();
    }

    public void enqueue(List<DownloadRequest> requests) {
        if (requests == null) {
            return;
        }
        // Each request is tried on its own: one that fails validation is logged, its video's
        // download mark is cleared, and the loop goes on.
        for (DownloadRequest request : requests) {
            try {
                enqueue(request);
            } catch (EnqueueException e) {
                AppLogger.logError("Download not queued: %s (%d)", e.getMessage(), e.getCode());
                setVideoDownload(request.getContentId(), "");
            }
        }
    }

    /**
     * Validates the request, then creates or refreshes the row found by URL, resets it to QUEUED
     * with no error, and starts it; a URL whose row already has a task is left alone, so enqueuing
     * twice starts no second thread on the same file.
     */
    private void enqueue(DownloadRequest request) {
        String url = request.getUrl();
        String path = request.getFilePath();
        if (url == null || url.isEmpty()) {
            throw new EnqueueException("No url", ERROR_HTTP);
        }
        // The path must be absolute, so "videos/a.mp4" is refused with ERROR_FILE.
        if (path == null || !path.startsWith("/")) {
            throw new EnqueueException("No file path for " + url, ERROR_FILE);
        }
        Dosyalar row = database.findFile(url);
        if (row != null && tasks.containsKey(row.getFetchID())) {
            return; // already queued or running
        }
        boolean isNew = row == null;
        if (isNew) {
            row = new Dosyalar();
        }
        row.setDownloadURL(url);
        row.setDownloadFilePath(path);
        row.setDownloadSefBaslik(request.getSefTitle());
        row.setContentID(request.getContentId());
        row.setDownloadTitle(request.getTitle());
        row.setDownloadType(request.getType());
        row.setDownloadDate(request.getTimeSeconds());
        row.setDownloadHeaders("");
        row.setDownloadStatus(STATUS_QUEUED);
        row.setError(0);
        if (isNew) {
            database.saveFile(row);
        } else {
            database.updateFile(row);
        }
        start(row);
    }

    /** Pauses a queued or running download. */
    public void pause(long fetchID) {
        // A fetchID with no Task is neither queued nor running, so it cannot be paused.
        Task task = tasks.get(fetchID);
        if (task == null) {
            throw new InvalidStatusException();
        }
        // The lock orders this with run(): either run() has already marked the task started and
        // its loop will see paused, or run() will later find paused and return without starting.
        synchronized (task) {
            task.paused = true;
            if (task.started) {
                return; // the running thread stops and reports 902
            }
            // The task has not started, so no worker will settle the row; it is dropped and saved
            // as PAUSED here.
            tasks.remove(fetchID);
            task.row.setDownloadStatus(STATUS_PAUSED);
            database.updateFile(task.row);
        }
        report(task.row);
    }

    /** Continues a paused download from the bytes already written. */
    public void resume(long fetchID) {
        // Only a PAUSED row with no task may resume; download() takes the resume point from the
        // length of the partial file on disk.
        Dosyalar row = database.getFile(fetchID);
        if (row == null || tasks.containsKey(fetchID) || row.getDownloadStatus() != STATUS_PAUSED) {
            throw new InvalidStatusException();
        }
        row.setDownloadStatus(STATUS_QUEUED);
        database.updateFile(row);
        start(row);
    }

    /** Starts a failed download again from the beginning. */
    public void retry(long fetchID) {
        // Only an ERROR row with no task may be retried. Deleting the partial file makes
        // download() start at offset 0, and the counters are reset to match.
        Dosyalar row = database.getFile(fetchID);
        if (row == null || tasks.containsKey(fetchID) || row.getDownloadStatus() != STATUS_ERROR) {
            throw new InvalidStatusException();
        }
        deleteQuietly(row.getDownloadFilePath());
        row.setDownloadStatus(STATUS_QUEUED);
        row.setError(0);
        row.setWrittenBytes(0);
        row.setProgress(0);
        database.updateFile(row);
        start(row);
    }

    /**
     * Stops the download if it runs, deletes its file and its row, and the video is no longer
     * downloaded. Works for finished downloads as well.
     */
    public void remove(long fetchID) {
        // The row is read before the task is taken out, so the task's own row can stand in when
        // the database returns none.
        Dosyalar row = database.getFile(fetchID);
        Task task = tasks.remove(fetchID);
        if (task != null) {
            // The row is deleted under the task lock, and the worker saves progress under the same
            // lock after checking removed, so it cannot write the deleted row back.
            synchronized (task) {
                task.removed = true;
                database.deleteFile(fetchID);
            }
            if (row == null) {
                row = task.row;
            }
        } else {
            database.deleteFile(fetchID);
        }
        if (row == null) {
            return;
        }
        // A started task's worker sees removed, stops and deletes the file in run(); in every
        // other case, finished downloads included, the file is deleted here.
        if (task == null || !task.started) {
            deleteQuietly(row.getDownloadFilePath());
        }
        // Clearing the mark and setting the time to -1 makes the video show as not downloaded.
        Videolar video = database.findVideo(row.getContentID());
        if (video != null) {
            video.setDownload("");
            video.setDownloadsTime(-1);
            database.updateVideo(video);
        }
        row.setDownloadStatus(STATUS_REMOVED);
        report(row);
    }

    /**
     * The task is registered before the thread is queued, so a pause() or remove() that comes
     * before run() begins still finds it.
     */
    private void start(Dosyalar row) {
        Task task = new Task(row);
        tasks.put(row.getFetchID(), task);
        report(row);
        executor.execute(() -> run(task));
    }

    private void run(Task task) {
        Dosyalar row = task.row;
        // Checks the flags and marks the task started in one locked step; a task paused or removed
        // while waiting in the queue returns here without touching the network.
        synchronized (task) {
            if (task.paused || task.removed) {
                return;
            }
            task.started = true;
            row.setDownloadStatus(STATUS_RUNNING);
            database.updateFile(row);
        }
        setVideoDownload(row.getContentID(), "downloading");
        report(row);
        try {
            download(task);
            synchronized (task) {
                // remove() may have deleted the row during the last read; then nothing is saved or
                // reported.
                if (task.removed) {
                    return;
                }
                tasks.remove(row.getFetchID());
                row.setDownloadStatus(STATUS_DONE);
                row.setProgress(100);
                // The final size is the bytes written, so a download whose server sent no length
                // still ends with a real size.
                row.setFileSize(row.getWrittenBytes());
                row.setError(0);
                database.updateFile(row);
            }
            setVideoDownload(row.getContentID(), "downloaded");
            report(row);
        } catch (DownloadInterruptedException e) {
            // Stopped by pause() or remove().
            synchronized (task) {
                // A removed task deletes its partial file and returns, since remove() already
                // deleted the row and reported; a paused one keeps the file so resume() can
                // continue from its length.
                if (task.removed) {
                    deleteQuietly(row.getDownloadFilePath());
                    return;
                }
                tasks.remove(row.getFetchID());
                row.setDownloadStatus(STATUS_PAUSED);
                database.updateFile(row);
            }
            report(row);
        } catch (Exception e) {
            AppLogger.logError("Download failed: %s %s", row.getDownloadURL(), e.toString());
            synchronized (task) {
                // Other failures keep the partial file and save the row as ERROR, from which
                // retry() starts over.
                if (task.removed) {
                    deleteQuietly(row.getDownloadFilePath());
                    return;
                }
                tasks.remove(row.getFetchID());
                row.setDownloadStatus(STATUS_ERROR);
                row.setError(task.error != ERROR_UNKNOWN ? task.error : (e instanceof IOException ? ERROR_NETWORK : ERROR_UNKNOWN));
                database.updateFile(row);
            }
            report(row);
        }
    }

    /**
     * Streams the URL into the file and appends only when the server answers 206. Where the cause
     * is known, it sets task.error before throwing, and it throws DownloadInterruptedException
     * once a pause or removal is seen.
     */
    private void download(Task task) throws IOException {
        Dosyalar row = task.row;
        File file = new File(row.getDownloadFilePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            task.error = ERROR_FILE;
            throw new NotUsableException("Cannot create " + parent, ERROR_FILE);
        }
        // The length of the existing file is the resume point: 4,096 bytes on disk asks for
        // "bytes=4096-".
        long offset = file.isFile() ? file.length() : 0;
        HttpURLConnection connection = open(row.getDownloadURL(), offset);
        int code = connection.getResponseCode();
        if (code == 416 && offset > 0) {
            // The saved part does not fit the file on the server: start again.
            connection.disconnect();
            offset = 0;
            // The second request has no Range header, so its 200 leads to the file being
            // overwritten below.
            connection = open(row.getDownloadURL(), 0);
            code = connection.getResponseCode();
        }
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            task.error = ERROR_HTTP;
            throw new IOException("HTTP " + code + " for " + row.getDownloadURL());
        }
        // A 200 means the server sent the whole file, so the file is rewritten from scratch and
        // counting starts at zero.
        boolean append = code == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            offset = 0;
        }
        int length = connection.getContentLength();
        // total is the bytes already on disk plus this response: offset 4,096 and Content-Length
        // 6,000 give 10,096. An unknown length (-1) keeps total at -1 and progress at 0.
        long total = length < 0 ? -1 : offset + length;
        long written = offset;
        row.setWrittenBytes((int) written);
        if (total > 0) {
            row.setFileSize((int) total);
        }
        OutputStream out;
        try {
            out = new FileOutputStream(file, append);
        } catch (IOException e) {
            connection.disconnect();
            task.error = ERROR_FILE;
            throw e;
        }
        // try-with-resources closes the input stream; the finally block closes the file and the
        // connection on every exit path.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[16 * 1024];
            int lastProgress = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked before the write, so the buffer read after a pause or removal is
                // dropped.
                if (task.paused || task.removed) {
                    throw new DownloadInterruptedException("Download stopped", STATUS_PAUSED);
                }
                try {
                    out.write(buffer, 0, read);
                } catch (IOException e) {
                    // Less free space than one 16,384-byte buffer in the target folder counts as a
                    // full disk; any other write failure is a file error.
                    task.error = file.getParentFile().getUsableSpace() < buffer.length ? ERROR_STORAGE_FULL : ERROR_FILE;
                    throw e;
                }
                written += read;
                row.setWrittenBytes((int) written);
                // A whole percentage, truncated: 5,000,000 of 20,000,000 bytes gives 25.
                int progress = total > 0 ? (int) (written * 100 / total) : 0;
                // The row is saved and reported only when the percentage changes, so a
                // known-length download makes at most 101 progress updates instead of one per
                // buffer.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    synchronized (task) {
                        if (task.removed) {
                            throw new DownloadInterruptedException("Download removed", STATUS_REMOVED);
                        }
                        row.setProgress(progress);
                        database.updateFile(row);
                    }
                    report(row);
                }
            }
            // A stream that ends short of the announced length is a failure, not DONE.
            if (total > 0 && written < total) {
                throw new IOException("Connection closed at " + written + " of " + total);
            }
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            connection.disconnect();
        }
    }

    /**
     * Sets a 15-second connect and 30-second read timeout; an offset above zero adds an open-ended
     * Range asking for everything from that byte on. The request goes out when the caller reads
     * the response code.
     */
    private static HttpURLConnection open(String url, long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }

    private void setVideoDownload(int contentID, String download) {
        Videolar video = database.findVideo(contentID);
        // Writes only when the mark changes; a contentID with no video is ignored.
        if (video != null && !download.equals(video.getDownload())) {
            video.setDownload(download);
            database.updateVideo(video);
        }
    }

    /**
     * Copies the fields now, on the calling thread, because the worker keeps changing the row
     * before the main thread runs the post; a size of zero or less is sent as -1.
     */
    private void report(Dosyalar row) {
        final long fetchID = row.getFetchID();
        final int status = row.getDownloadStatus();
        final int progress = row.getProgress();
        final long writtenBytes = row.getWrittenBytes();
        final long fileSize = row.getFileSize() > 0 ? row.getFileSize() : -1;
        final int error = row.getError();
        mainHandler.post(() -> {
            for (RangeCallback listener : listeners) {
                listener.onValuesChanged(fetchID, status, progress, writtenBytes, fileSize, error);
            }
        });
    }

    private static void deleteQuietly(String path) {
        // Null paths and missing files are ignored; a failed delete is only logged.
        if (path != null) {
            File file = new File(path);
            if (file.isFile() && !file.delete()) {
                AppLogger.logError("Cannot delete %s", path);
            }
        }
    }

    /**
     * State shared by the worker and pause()/remove(): paused and removed are volatile because the
     * download loop reads them without the lock, started is read and written only under the task
     * lock, and error holds the cause download() recorded before it threw.
     */
    private static class Task {
        final Dosyalar row;
        volatile boolean paused;
        volatile boolean removed;
        boolean started;
        int error;

        Task(Dosyalar row) {
            this.row = row;
        }
    }
}
