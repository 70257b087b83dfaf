/*
 * Serializable record of one notification, accessed through plain getters and setters: an int sync
 * id, title, type and status strings, an int content value, an image URL, an int date and a
 * description. All eight fields take part in Java serialization, and toString renders all eight
 * for logging.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.io.Serializable;

public class Bildirimler implements Serializable {

    /**
     * Stays at 0 until setSyncID runs, since no constructor here assigns it.
     */
    private int syncID;
    private String notifyTitle;
    private String notifyType;
    private String notifyStatus;
    /**
     * Held as an int, unlike the string title and description around it.
     */
    private int notifyContent;
    private String notifyImageURL;
    /**
     * An int with no unit fixed by this class; the getter returns whatever the setter last
     * received.
     */
    private int notifyDate;
    private String notifyDesc;

    public int getNotifyContent() {
        return notifyContent;
    }

    public int getNotifyDate() {
        return notifyDate;
    }

    public String getNotifyDesc() {
        return notifyDesc;
    }

    public String getNotifyImageURL() {
        return notifyImageURL;
    }

    public String getNotifyStatus() {
        return notifyStatus;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public int getSyncID() {
        return syncID;
    }

    public void setNotifyContent(int notifyContent) {
        this.notifyContent = notifyContent;
    }

    public void setNotifyDate(int notifyDate) {
        this.notifyDate = notifyDate;
    }

    public void setNotifyDesc(String notifyDesc) {
        this.notifyDesc = notifyDesc;
    }

    public void setNotifyImageURL(String notifyImageURL) {
        this.notifyImageURL = notifyImageURL;
    }

    public void setNotifyStatus(String notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setSyncID(int syncID) {
        this.syncID = syncID;
    }

    @Override
    public String toString() {
        // A null string field prints as the word null, and notifyDesc is appended without
        // surrounding quotes.
        return "Bildirimler{" +
                "syncID=" + syncID +
                ", notifyTitle='" + notifyTitle + '\'' +
                ", notifyType='" + notifyType + '\'' +
                ", notifyStatus='" + notifyStatus + '\'' +
                ", notifyContent=" + notifyContent +
                ", notifyImageURL='" + notifyImageURL + '\'' +
                ", notifyDate=" + notifyDate +
                ", notifyDesc=" + notifyDesc +
                '}';
    }
}
