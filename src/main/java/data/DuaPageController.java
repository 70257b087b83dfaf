package data;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.seekbars.SeekBarHint;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.download.ui.ViewListPagerAdapter;
import app.settings2.AppUtils;
import app.sync.PageLoadTask;

/**
 * Loads the pages of one content into the pager with PageLoadTask and changes the font and text
 * size of the loaded pages afterwards.
 */
public class DuaPageController {

    private final Activity activity;
    private final String language;
    private final List<View> pageViews = new ArrayList<>();

    public DuaPageController(Activity activity, ViewPager viewPager, SeekBarHint seekBar, TextView pageLabel,
                             final ViewListPagerAdapter pagerAdapter, AppDatabase database, ClipboardManager clipboard,
                             String title, String type, int lang, int contentId, String language) {
        this.activity = activity;
        this.language = language;

        // Hands every page to the screen's adapter and keeps it here for later font/size changes.
        ViewListPagerAdapter pageRecorder = new ViewListPagerAdapter(new ArrayList<View>()) {
            @Override
            public void addPage(View v) {
                pageViews.add(v);
                pagerAdapter.addPage(v);
            }
        };

        new PageLoadTask(activity, pageRecorder, database, new PageReader(), seekBar, pageLabel, viewPager,
                clipboard, title, type, lang, contentId, language).execute();
    }

    /** Shows the pages again at this size with the current font of the language. */
    public void setValue(int size) {
        if (size <= 0) {
            return;
        }
        Typeface typeface = null;
        try {
            String fontName = "turkish".equals(language)
                    ? AppUtils.getTurkishFontName(activity)
                    : AppUtils.getArabicFontName(activity);
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName + ".ttf");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (TextView page : pageTexts()) {
            if (typeface != null) {
                page.setTypeface(typeface);
            }
            page.setTextSize(size);
        }
    }

    /** Sets the text size of every page. */
    public void applyLineHeight(int size) {
        if (size <= 0) {
            return;
        }
        for (TextView page : pageTexts()) {
            page.setTextSize(size);
        }
    }

    private List<TextView> pageTexts() {
        List<TextView> result = new ArrayList<>();
        for (View pageView : pageViews) {
            TextView page = pageView.findViewById(R.id.bookPage);
            if (page != null) {
                result.add(page);
            }
        }
        return result;
    }
}
