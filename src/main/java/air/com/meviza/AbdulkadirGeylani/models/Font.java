/*
 * Wraps a font name and turns the AppConstants.arabicFonts or AppConstants.turkishFonts names into
 * lists of Font objects.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.util.ArrayList;

import app.settings2.AppConstants;

public class Font {

    private String FontName;

    public Font() {
    }

    /**
     * Builds a new list on each call with one Font per name, in the loop's order, and repeats any
     * duplicates. It ignores this instance's own name, so any Font can serve as the caller.
     */
    public ArrayList<Font> getAllArabicFonts() {

        ArrayList<Font> list = new ArrayList<>();

        for (String fontName : AppConstants.arabicFonts) {

            list.add(new Font(fontName));
        }
        return list;
    }

    public ArrayList<Font> getAllTurkishFonts() {

        ArrayList<Font> list = new ArrayList<>();

        for (String fontName : AppConstants.turkishFonts) {

            list.add(new Font(fontName));
        }
        return list;
    }

    public String getFontName() {
        return FontName;
    }

    public void setFontName(String fontName) {
        FontName = fontName;
    }

    public Font(String fontName) {
        FontName = fontName;
    }
}
