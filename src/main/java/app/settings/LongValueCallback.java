/*
 * Operations on one download, each keyed by its fetch ID: remove, pause, resume, retry,
 * completion.
 */
package app.settings;

public interface LongValueCallback {
    public void removeDownload(long fetchID);

    public void pauseDownload(long fetchID);

    public void onDownloadCompleted(long fetchID);

    public void resumeDownload(long fetchID);

    public void retryDownload(long fetchID);
}
