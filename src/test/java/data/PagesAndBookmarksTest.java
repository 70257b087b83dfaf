package data;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.models.BookMark;

import android.content.ContentValues;



import org.junit.Test;


import java.util.ArrayList;
import java.util.List;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The rules under the page readers: how stored texts become pages, and where each reader keeps its page. */
public class PagesAndBookmarksTest extends AppTest {

    @Test
    public void textsSplitIntoPagesAtTheMarker() {
        assertEquals(List.of("Bir", "İki", "Üç"), pages("<b>Bir</b><!--page-->İki<!-- PAGE -->\n<!--page-->Üç"));
        assertEquals(List.of("Tek sayfa"), pages("Tek <i>sayfa</i>"));
        assertEquals(List.of(""), pages(""));
        assertThrows(IllegalStateException.class, () -> new PageReader().open());
    }

    @Test
    public void duaPagesComeByLanguageElseFromTheDuaItself() {
        ContentValues dua = new ContentValues();
        dua.put("syncID", 4);
        dua.put("latin", "Okunuş");
        dua.put("arabic", "عربي");
        dua.put("icerik", "İçerik");
        db().getWritableDatabase().insert("dualar", null, dua);
        assertEquals("Okunuş", db().getPagesByContentAndLang(4, 2));
        assertEquals("عربي", db().getPagesByContentAndLang(4, 3));
        assertEquals("İçerik", db().getPagesByContentAndLang(4, 1));

        page(4, "dua", 1, "Bir");
        page(4, "kitaplar", 1, "Kitap");
        page(4, "dua", 2, "Öteki dil");
        page(4, "vird", 1, "İki");
        assertEquals(List.of("Bir", "İki"), pages(db().getPagesByContentAndLang(4, 1)));
        assertEquals(List.of("Kitap"), pages(db().getPagesByContent(4)));
    }

    @Test
    public void booksKeepTheirPageByContentDuasByLanguage() {
        db().saveBookmark(bookmark(7, "kitaplar", 0, 4));
        db().saveSectionBookmark(bookmark(7, "dua", 1, 2));
        db().saveSectionBookmark(bookmark(7, "dua", 3, 5));
        db().saveSectionBookmark(bookmark(7, "dua", 1, 6));
        db().saveBookmark(bookmark(7, "kitaplar", 0, 9));
        db().addBookmark(bookmark(8, "salavat", 2, 1));
        assertEquals(9, db().findBookmark(7).getPageNumber());
        assertEquals(6, db().findBookmarkByLang(7, 1).getPageNumber());
        assertEquals(5, db().findBookmarkByLang(7, 3).getPageNumber());
        assertEquals(1, db().findBookmarkByLang(8, 2).getPageNumber());
        assertNull(db().findBookmark(8));
        assertNull(db().findBookmarkByLang(7, 2));

        db().resetBookmarkPages(1);
        assertEquals(0, db().findBookmarkByLang(7, 1).getPageNumber());
        assertEquals(5, db().findBookmarkByLang(7, 3).getPageNumber());
    }

    private static List<String> pages(String source) {
        PageReader reader = new PageReader();
        reader.setSource(source);
        reader.open();
        List<String> texts = new ArrayList<>();
        for (CharSequence page : reader.getPages()) {
            texts.add(page.toString());
        }
        return texts;
    }

    private static BookMark bookmark(int contentId, String tur, int lang, int page) {
        BookMark bookMark = new BookMark();
        bookMark.setContentId(contentId);
        bookMark.setTur(tur);
        bookMark.setLang(lang);
        bookMark.setPageNumber(page);
        return bookMark;
    }
}
