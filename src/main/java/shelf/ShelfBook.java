package shelf;

/** A book on the shelf: the title shown on its cover, its id and its name. */
public class ShelfBook {

    private final String title;
    private final String bookId;
    private final String bookName;

    public ShelfBook(String title, String bookId, String bookName) {
        this.title = title;
        this.bookId = bookId;
        this.bookName = bookName;
    }

    public String getTitle() {
        return title;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }
}
