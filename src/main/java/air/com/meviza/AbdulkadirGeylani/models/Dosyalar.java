/*
 * Serializable record of one file download. It holds a long fetch id, the content id and titles, a
 * type, an int status and error, a date, the source URL, the destination path, header text, bytes
 * written against total size, and a priority. Callers update it through the setters as a transfer
 * moves along. progress is transient, so serialization drops it and a deserialized copy reads 0.
 * toString prints every field, progress included.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.io.Serializable;

public class Dosyalar implements Serializable {

    /**
     * The only long field here; every other number in the class is an int.
     */
    private long fetchID;
    private String downloadSefBaslik;
    private int contentID;
    private String downloadTitle;
    private String downloadType;
    /**
     * Status is a bare int, and this class defines no meaning for its values.
     */
    private int downloadStatus;
    private int downloadDate;
    private String downloadURL;
    private String downloadFilePath;
    /**
     * Headers are kept as one string rather than a map, so callers must encode and parse any
     * structure inside it.
     */
    private String downloadHeaders;
    /**
     * writtenBytes and fileSize are both ints, so each can hold at most 2,147,483,647.
     */
    private int writtenBytes;
    private int fileSize;
    /**
     * A plain int with no meanings defined in this class.
     */
    private int error;
    private int priority;
    /**
     * Transient: Java serialization skips this field, so a deserialized copy reads 0 until
     * setProgress is called again.
     */
    private transient int progress;

    public int getContentID() {
        return contentID;
    }

    public int getDownloadDate() {
        return downloadDate;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public String getDownloadHeaders() {
        return downloadHeaders;
    }

    public String getDownloadSefBaslik() {
        return downloadSefBaslik;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getDownloadTitle() {
        return downloadTitle;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public int getError() {
        return error;
    }

    public long getFetchID() {
        return fetchID;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getPriority() {
        return priority;
    }

    public int getProgress() {
        return progress;
    }

    public int getWrittenBytes() {
        return writtenBytes;
    }

    public void setContentID(int contentID) {
        this.contentID = contentID;
    }

    public void setDownloadDate(int downloadDate) {
        this.downloadDate = downloadDate;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public void setDownloadHeaders(String downloadHeaders) {
        this.downloadHeaders = downloadHeaders;
    }

    public void setDownloadSefBaslik(String downloadSefBaslik) {
        this.downloadSefBaslik = downloadSefBaslik;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadTitle(String downloadTitle) {
        this.downloadTitle = downloadTitle;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setFetchID(long fetchID) {
        this.fetchID = fetchID;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setWrittenBytes(int writtenBytes) {
        this.writtenBytes = writtenBytes;
    }

    @Override
    public String toString() {
        return "Dosyalar{" +
                "fetchID=" + fetchID +
                ", downloadSefBaslik='" + downloadSefBaslik + '\'' +
                ", contentID=" + contentID +
                ", downloadTitle='" + downloadTitle + '\'' +
                ", downloadType='" + downloadType + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", downloadDate=" + downloadDate +
                ", downloadURL='" + downloadURL + '\'' +
                ", downloadFilePath='" + downloadFilePath + '\'' +
                ", downloadHeaders='" + downloadHeaders + '\'' +
                ", writtenBytes=" + writtenBytes +
                ", fileSize=" + fileSize +
                ", error=" + error +
                ", priority=" + priority +
                ", progress=" + progress +
                '}';
    }
}
