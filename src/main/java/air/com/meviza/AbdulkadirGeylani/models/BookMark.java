/*
 * Plain record of a reading position: the content it points at, a tur string, a language code, a
 * page number, the content title, a last-read value and its own bookmark id. It does not implement
 * Serializable, and toString lists all seven fields.
 */
package air.com.meviza.AbdulkadirGeylani.models;

public class BookMark {

    /**
     * The class declares no setter for this field, so it keeps its default 0 unless assigned by
     * something other than these methods.
     */
    private int bookmarkId;
    private int contentId;
    private String tur;
    private int pageNumber;
    private String contentTitle;
    /**
     * The language is an int code, while tur is a string.
     */
    private int lang;
    private int lastRead;

    public int getBookmarkId() {
        return bookmarkId;
    }

    public int getContentId() {
        return contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public int getLang() {
        return lang;
    }

    public int getLastRead() {
        return lastRead;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getTur() {
        return tur;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public void setLastRead(int lastRead) {
        this.lastRead = lastRead;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setTur(String tur) {
        this.tur = tur;
    }

    @Override
    public String toString() {
        return "BookMark{" +
                "bookmarkId=" + bookmarkId +
                ", contentId=" + contentId +
                ", tur='" + tur + '\'' +
                ", pageNumber=" + pageNumber +
                ", contentTitle='" + contentTitle + '\'' +
                ", lang=" + lang +
                ", lastRead=" + lastRead +
                '}';
    }
}
