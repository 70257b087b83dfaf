/*
 * Plain, non-serializable record of a download folder: an int id, a display name and a sef name.
 * Each field is set through its setter after the empty constructor runs.
 */
package air.com.meviza.AbdulkadirGeylani.models;

public class DownloadFolders {

    private int folderID;
    private String folderName;
    private String folderSefName;

    /**
     * Leaves folderID at 0 and both names null until the setters are called.
     */
    public DownloadFolders() {

    }

    public int getFolderID() {
        return folderID;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderSefName() {
        return folderSefName;
    }

    public void setFolderID(int folderID) {
        this.folderID = folderID;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderSefName(String folderSefName) {
        this.folderSefName = folderSefName;
    }

    @Override
    public String toString() {
        return "DownloadFolders{" +
                "folderID=" + folderID +
                ", folderName='" + folderName + '\'' +
                ", folderSefName='" + folderSefName + '\'' +
                '}';
    }
}
