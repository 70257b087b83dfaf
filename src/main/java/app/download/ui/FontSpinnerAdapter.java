/*
 * ArrayAdapter inflates the default row and dropdown layouts, and bind then sets each Font's name
 * and typeface on both. The typeface is found by mapping the font name and the adapter's language
 * to an asset file, and the loaded Typeface is cached by file name, so each file is read at most
 * once per adapter.
 */
package app.download.ui;

import air.com.meviza.AbdulkadirGeylani.models.Font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lists the fonts of a language, each name written in its own font. */
public class FontSpinnerAdapter extends ArrayAdapter<Font> {

    /**
     * Any value other than "turkish" makes every font use the same Arabic file.
     */
    private final String language;
    /**
     * Keyed by file name, so several font names that map to one file share a single Typeface.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontSpinnerAdapter(Context context, int resource, List<Font> fonts, String language) {
        super(context, resource, fonts);
        this.language = language;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    private View bind(View view, int position) {
        Font font = getItem(position);
        // A null item, or a layout whose root is not a TextView, is returned unchanged.
        if (font != null && view instanceof TextView) {
            TextView text = (TextView) view;
            text.setText(font.getFontName());
            text.setTypeface(typeface(font.getFontName()));
        }
        return view;
    }

    /** The same file choice as the font listeners make when a font is picked. */
    private String fileName(String fontName) {
        // For example, "turkish" with "Meviza Font 3" gives MevizaTurkishFontSourceSerifPro,
        // "turkish" with any other name gives MevizaTurkish, and any other language gives
        // MevizaArabic.
        if (!"turkish".equals(language)) return "MevizaArabic";
        if ("Meviza Font 2".equals(fontName)) return "MevizaTurkishFontOpenSans";
        if ("Meviza Font 3".equals(fontName)) return "MevizaTurkishFontSourceSerifPro";
        return "MevizaTurkish";
    }

    private Typeface typeface(String fontName) {
        String file = fileName(fontName);
        Typeface typeface = typefaces.get(file);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + file + ".ttf");
            } catch (RuntimeException ex) {
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(file, typeface);
        }
        return typeface;
    }
}
