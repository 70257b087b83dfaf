/*
 * Parcelable holder for a track's sync ID, title, path and location, so a Track can be passed
 * through a Parcel, as in Intents and Bundles.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Track implements Parcelable {

    private int syncID;
    private String title;
    private String path;
    private String location;

    public Track() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (syncID, title, path, location); changing
     * the order on one side alone would mix up the fields.
     */
    protected Track(Parcel in) {
        syncID = in.readInt();
        title = in.readString();
        path = in.readString();
        location = in.readString();
    }

    /**
     * The platform uses this to rebuild Track objects and arrays from a Parcel.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public String getLocation() {
        return location;
    }

    public String getPath() {
        return path;
    }

    public int getSyncID() {
        return syncID;
    }

    public String getTitle() {
        return title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSyncID(int syncID) {
        this.syncID = syncID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(syncID);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(location);
    }

    @Override
    public String toString() {
        return "Track{" +
                "syncID=" + syncID +
                ", title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
