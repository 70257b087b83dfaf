/*
 * Serializable record of one book: an int id plus name, description, status text, book title,
 * author, author name and sort name, all strings. It has no behaviour beyond accessors and a
 * toString that prints all eight fields, quoting each string but not the id.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.io.Serializable;

public class Kitaplar implements Serializable {

    private int id;
    private String isim;
    private String aciklama;
    private String durum;
    /**
     * Kept separate from isim; nothing here derives one from the other or keeps them equal.
     */
    private String kitapAdi;
    /**
     * author and authorName are distinct fields, set and read independently.
     */
    private String author;
    private String authorName;
    /**
     * Stored as given; this class does no sorting or comparison with it.
     */
    private String sortName;

    public String getAciklama() {
        return aciklama;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getDurum() {
        return durum;
    }

    public int getId() {
        return id;
    }

    public String getIsim() {
        return isim;
    }

    public String getKitapAdi() {
        return kitapAdi;
    }

    public String getSortName() {
        return sortName;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setDurum(String durum) {
        this.durum = durum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsim(String isim) {
        this.isim = isim;
    }

    public void setKitapAdi(String kitapAdi) {
        this.kitapAdi = kitapAdi;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    @Override
    public String toString() {
        return "Kitaplar{" +
                "id=" + id +
                ", isim='" + isim + '\'' +
                ", aciklama='" + aciklama + '\'' +
                ", durum='" + durum + '\'' +
                ", kitapAdi='" + kitapAdi + '\'' +
                ", author='" + author + '\'' +
                ", authorName='" + authorName + '\'' +
                ", sortName='" + sortName + '\'' +
                '}';
    }
}
