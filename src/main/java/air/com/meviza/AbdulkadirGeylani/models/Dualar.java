/*
 * Serializable record of one prayer text in turkish, latin and arabic forms, with a sync id, a
 * title, a sef title, a body, an int date and a type. status and lineNumber are transient, so
 * serialization drops them and a deserialized copy holds null and 0 there. They can still be set
 * and read while the object lives, and toString includes them.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.io.Serializable;

public class Dualar implements Serializable {

    /**
     * The three text variants are independent strings, and nothing here keeps them in step.
     */
    private String turkish;
    private String latin;
    private String arabic;
    private int syncID;
    private String baslik;
    private String sefBaslik;
    private String icerik;
    /**
     * An int, unlike the string fields around it, with no unit fixed by this class.
     */
    private int tarih;
    private String tur;

    /* temporary fields */
    private transient String status;
    private transient int lineNumber;

    public String getArabic() {
        return arabic;
    }

    public String getBaslik() {
        return baslik;
    }

    public String getIcerik() {
        return icerik;
    }

    public String getLatin() {
        return latin;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getSefBaslik() {
        return sefBaslik;
    }

    public String getStatus() {
        return status;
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

    public String getTurkish() {
        return turkish;
    }

    public void setArabic(String arabic) {
        this.arabic = arabic;
    }

    public void setBaslik(String baslik) {
        this.baslik = baslik;
    }

    public void setIcerik(String icerik) {
        this.icerik = icerik;
    }

    public void setLatin(String latin) {
        this.latin = latin;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setSefBaslik(String sefBaslik) {
        this.sefBaslik = sefBaslik;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public void setTurkish(String turkish) {
        this.turkish = turkish;
    }

    @Override
    public String toString() {
        // Includes the transient fields, so the printed form can show values that a serialized
        // copy would not carry.
        return "Dualar{" +
                "turkish='" + turkish + '\'' +
                ", latin='" + latin + '\'' +
                ", arabic='" + arabic + '\'' +
                ", syncID=" + syncID +
                ", baslik='" + baslik + '\'' +
                ", sefBaslik='" + sefBaslik + '\'' +
                ", icerik='" + icerik + '\'' +
                ", tarih=" + tarih +
                ", tur='" + tur + '\'' +
                ", status='" + status + '\'' +
                ", lineNumber=" + lineNumber +
                '}';
    }
}
