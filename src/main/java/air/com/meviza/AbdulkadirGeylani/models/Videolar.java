/*
 * Serializable record of one video. It holds a sync id, type, sef title, title, description, the
 * sunucu1 and sunucu2 strings, a youtubeURL string, a sure string, the file size, date, a download
 * string and the downloadsTime int. status, position, id and lineNumber are transient, so
 * serialization skips them and a deserialized copy reads null or 0 there. toString prints all
 * seventeen fields.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.io.Serializable;

public class Videolar implements Serializable {

    private int syncID;
    private String tur;
    private String sef_baslik;
    private String baslik;
    private String aciklama;
    /**
     * sunucu1 and sunucu2 are separate strings, and nothing here chooses between them or falls
     * back from one to the other.
     */
    private String sunucu1;
    private String sunucu2;
    private String youtubeURL;
    /**
     * Held as a string rather than a number, so any arithmetic on it needs the caller to parse it.
     */
    private String sure;
    /**
     * An int, so it can hold at most 2,147,483,647.
     */
    private int fileSize;
    private transient String status;
    private int tarih;
    private String download;
    private int downloadsTime;
    private transient int position;
    /**
     * A transient long, separate from the serialized int syncID, which returns to 0 after
     * deserialization.
     */
    private transient long id;
    private transient int lineNumber;

    public String getAciklama() {
        return aciklama;
    }

    public String getBaslik() {
        return baslik;
    }

    public String getDownload() {
        return download;
    }

    public int getDownloadsTime() {
        return downloadsTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public long getId() {
        return id;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getPosition() {
        return position;
    }

    public String getSef_baslik() {
        return sef_baslik;
    }

    public String getStatus() {
        return status;
    }

    public String getSunucu1() {
        return sunucu1;
    }

    public String getSunucu2() {
        return sunucu2;
    }

    public String getSure() {
        return sure;
    }

    public int getSyncID() {
        return syncID;
    }

    public int getTarih() {
        return tarih;
    }

    public String getTur() {
        return tur;
    }

    public String getYoutubeURL() {
        return youtubeURL;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }

    public void setBaslik(String baslik) {
        this.baslik = baslik;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setDownloadsTime(int downloadsTime) {
        this.downloadsTime = downloadsTime;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSef_baslik(String sef_baslik) {
        this.sef_baslik = sef_baslik;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSunucu1(String sunucu1) {
        this.sunucu1 = sunucu1;
    }

    public void setSunucu2(String sunucu2) {
        this.sunucu2 = sunucu2;
    }

    public void setSure(String sure) {
        this.sure = sure;
    }

    public void setSyncID(int syncID) {
        this.syncID = syncID;
    }

    public void setTarih(int tarih) {
        this.tarih = tarih;
    }

    public void setTur(String tur) {
        this.tur = tur;
    }

    public void setYoutubeURL(String youtubeURL) {
        this.youtubeURL = youtubeURL;
    }

    @Override
    public String toString() {
        // Includes the transient fields, so the printed text can differ from what a serialized
        // copy would carry.
        return "Videolar{" +
                "syncID=" + syncID +
                ", tur='" + tur + '\'' +
                ", sef_baslik='" + sef_baslik + '\'' +
                ", baslik='" + baslik + '\'' +
                ", aciklama='" + aciklama + '\'' +
                ", sunucu1='" + sunucu1 + '\'' +
                ", sunucu2='" + sunucu2 + '\'' +
                ", youtubeURL='" + youtubeURL + '\'' +
                ", sure='" + sure + '\'' +
                ", fileSize=" + fileSize +
                ", status='" + status + '\'' +
                ", tarih=" + tarih +
                ", download='" + download + '\'' +
                ", downloadsTime=" + downloadsTime +
                ", position=" + position +
                ", id=" + id +
                ", lineNumber=" + lineNumber +
                '}';
    }
}
