/*
 * Reports one download's status, progress, bytes and error by fetch ID.
 */
package app.settings;

public interface RangeCallback {
    void onValuesChanged(long fetchID, int status, int progress, long writtenBytes, long fileSize, int error);

}
