/*
 * Serializable pair that links a content id to the last saved position, both ints that default to
 * 0.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.io.Serializable;

public class MediaBookmark implements Serializable {

    private int contentID;
    /**
     * This class fixes no unit; the getter returns exactly the int the setter stored.
     */
    private int lastSavePosition;

    public int getContentID() {
        return contentID;
    }

    public int getLastSavePosition() {
        return lastSavePosition;
    }

    public void setContentID(int contentID) {
        this.contentID = contentID;
    }

    public void setLastSavePosition(int lastSavePosition) {
        this.lastSavePosition = lastSavePosition;
    }

    @Override
    public String toString() {
        return "MediaBookmark{" +
                "contentID=" + contentID +
                ", lastSavePosition=" + lastSavePosition +
                '}';
    }
}
