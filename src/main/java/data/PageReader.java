package data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.settings2.AppUtils;

/**
 * Splits a stored HTML text into pages. Pages are separated by PAGE_MARKER ("<!--page-->", an HTML
 * comment, so the text shows fine where it is not paged); a text without the marker is one page.
 */
public class PageReader {

    public static final String PAGE_MARKER = "<!--page-->";
    private static final Pattern MARKER = Pattern.compile("<!--\\s*page\\s*-->", Pattern.CASE_INSENSITIVE);

    private String source;
    private List<CharSequence> pages;

    public void setSource(String text) {
        this.source = text;
        this.pages = null;
    }

    /** Builds the pages of the source; throws when no source was set. */
    public void open() {
        if (source == null) {
            throw new IllegalStateException("PageReader: kaynak metin yok");
        }
        List<CharSequence> result = new ArrayList<>();
        for (String part : MARKER.split(source)) {
            String text = part.trim();
            if (!text.isEmpty()) {
                result.add(AppUtils.fromHtmlCompat(text));
            }
        }
        if (result.isEmpty()) {
            result.add(AppUtils.fromHtmlCompat(source.trim()));
        }
        this.pages = result;
    }

    public List<CharSequence> getPages() {
        if (pages == null) {
            open();
        }
        return pages;
    }
}
