/*
 * Serializable entry that pairs a content id with an int rate date, plus a transient line number
 * that is kept only in memory.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.io.Serializable;

public class Playlist implements Serializable {

    private int contentID;
    private int rateDate;
    /**
     * Transient, so serialization skips it and a deserialized copy reads 0.
     */
    private transient int lineNumber;

    public int getContentID() {
        return contentID;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getRateDate() {
        return rateDate;
    }

    public void setContentID(int contentID) {
        this.contentID = contentID;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setRateDate(int rateDate) {
        this.rateDate = rateDate;
    }

    @Override
    public String toString() {
        return "Playlist{" +
                "contentID=" + contentID +
                ", rateDate=" + rateDate +
                ", lineNumber=" + lineNumber +
                '}';
    }
}
