/*
 * Loads the pages of one content item into a ViewPager and wires up reading navigation.
 * doInBackground picks the page source by type, opens the PageReader and collects its pages, then
 * queues setupPaging and addPageViews on the UI thread in that order. setupPaging keeps a SeekBar,
 * a page label and the pager in step, and saves a bookmark whenever a page is selected. On
 * success, onPostExecute restores the saved bookmark 200 ms later and closes the progress HUD that
 * onPreExecute showed.
 */
package app.sync;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.BookMark;
import air.com.meviza.AbdulkadirGeylani.progresshud.ProgressHud;
import air.com.meviza.AbdulkadirGeylani.seekbars.SeekBarHint;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import data.AppDatabase;
import data.PageReader;

import java.util.List;

import logging.AppLogger;

import selection.TextSelectionCallback;

import app.settings2.AppUtils;
import app.settings2.PreferenceStore;

import app.download.ui.ViewListPagerAdapter;

public class PageLoadTask extends AsyncTask<String, Void, String> {

    private Activity activity;
    private ClipboardManager clipboard;
    private AppDatabase database;
    private ViewListPagerAdapter pageContainer;
    private PageReader pageReader;
    /**
     * Filled in doInBackground and read by addPageViews on the UI thread.
     */
    private List<CharSequence> pages;
    private ProgressHud progressHud;
    private SeekBarHint seekBar;
    private String title;
    /**
     * Content type. "kitaplar" and any unlisted value use per-content bookmarks and pages, while
     * "dua", "vird" and "salavat" use per-language section storage.
     */
    private String type;
    /**
     * Only "turkish" selects the Turkish font settings; any other value takes the Arabic branch in
     * createPageView.
     */
    private String language;
    private TextView pageLabel;
    private ViewPager viewPager;
    private int lang;
    private int contentId;

    public PageLoadTask(Activity activity, ViewListPagerAdapter pageContainer, AppDatabase database, PageReader pageReader,
                        SeekBarHint seekBar, TextView pageLabel, ViewPager viewPager, ClipboardManager clipboard, String title,
                        String type, int lang, int contentId, String language) {

        this.activity = activity;
        this.pageContainer = pageContainer;
        this.pageReader = pageReader;
        this.database = database;
        this.seekBar = seekBar;
        this.pageLabel = pageLabel;
        this.viewPager = viewPager;
        this.clipboard = clipboard;
        this.title = title;
        this.type = type;
        this.lang = lang;
        this.contentId = contentId;
        this.language = language;
    }

    private void setupPaging(final int pageCount) {
        // The bar runs from 0 to pageCount, one step more than the 0-based page indexes 0 to
        // pageCount-1.
        this.seekBar.setMax(pageCount);
        // Progres change listener
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // adjust the displayed page number
                int realProgress = seekBar.getProgress();
                // The label shows the progress shifted to a 1-based number, capped at the ends.
                // With pageCount 10, progress 0 shows 1, progress 9 shows 10, and progress 10
                // stays 10, so the label never passes the total.
                if (realProgress > pageCount) {
                    realProgress = realProgress - 1;
                } else if (realProgress < pageCount) {
                    realProgress = realProgress + 1;
                }
                pageLabel.setText(String.format("Sayfa %s / %s", realProgress, pageCount));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing.
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int realProgress = seekBar.getProgress();
                // The raw progress is used as the page index before the label adjustment below.
                viewPager.setCurrentItem(realProgress, true);
                // adjust the displayed page number
                if (realProgress > pageCount) {
                    realProgress = realProgress - 1;
                } else if (realProgress < pageCount) {
                    realProgress = realProgress + 1;
                }
                pageLabel.setText(String.format("Sayfa %s / %s", realProgress, pageCount));
            }
        });

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int realPosition = position;
                int progressPosition = position;
                // The same 1-based shift as the seek bar: with 10 pages, position 0 shows "Sayfa 1
                // / 10" and position 9 shows "Sayfa 10 / 10".
                if (position > pageCount) {
                    realPosition = realPosition - 1;
                } else if (position < pageCount) {
                    realPosition = realPosition + 1;
                }
                // son sayfa sayınızda son gözüksün
                if (position == pageCount -1) {
                    progressPosition = progressPosition + 1;
                }
                pageLabel.setText(String.format("Sayfa %s / %s", realPosition, pageCount));
                seekBar.setProgress(progressPosition);
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    BookMark bookMark = new BookMark();
                    // The 0-based pager position is stored, the same index handleBookmark later
                    // passes to setCurrentItem.
                    bookMark.setPageNumber(position);
                    bookMark.setContentId(contentId);
                    bookMark.setTur(type);
                    bookMark.setContentTitle(title);
                    bookMark.setLang(lang);
                    // Seconds since the epoch, truncated to int.
                    int epochTime = (int) (System.currentTimeMillis() / 1000);
                    bookMark.setLastRead(epochTime);
                    // Section types keep bookmarks per language through saveSectionBookmark; every
                    // other type, "kitaplar" included, uses saveBookmark.
                    switch (type) {
                        case "kitaplar":
                            database.saveBookmark(bookMark);
                            break;
                        case "dua":
                        case "vird":
                        case "salavat":
                            database.saveSectionBookmark(bookMark);
                            break;
                        default:
                            database.saveBookmark(bookMark);
                            break;
                    }
                } catch (Exception ex) {
                    // A failed save is only printed, so page changes carry on after storage
                    // errors.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    private View createPageView(CharSequence pageText) {

        // Inflated with a null parent, so each page view stays detached until the adapter adds it.
        View pageView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.page_layout, null, false);

        TextView bookPage = pageView.findViewById(R.id.bookPage);

        applyTextColor(bookPage);

        bookPage.setHighlightColor(ContextCompat.getColor(activity.getApplicationContext(),
                R.color.colorTextViewHighlighted));

        // Turkish text takes its size from the line-height setting and Arabic text from the
        // font-size setting. Each loads its font file from assets/fonts by the name the settings
        // return.
        if (this.language.equals("turkish")) {
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + AppUtils.getTurkishFontName(activity) + ".ttf");
            bookPage.setTypeface(typeface);
            bookPage.setTextSize(AppUtils.getLineHeightSetting(activity));
        } else {
            Typeface typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/" + AppUtils.getArabicFontName(activity) + ".ttf");
            bookPage.setTypeface(typeface);
            bookPage.setTextSize(AppUtils.getFontSizeSetting(activity));
        }

        bookPage.setText(pageText);
        // Text selection on the page goes through TextSelectionCallback, which receives the
        // clipboard, the view and the content title.
        bookPage.setCustomSelectionActionModeCallback(new TextSelectionCallback(this.clipboard, this.activity, bookPage, this.title));
        return pageView;
    }

    private void addPageViews() {

        // One view per page, appended in reader order, so adapter positions match page indexes.
        for (CharSequence pageText : this.pages) {
            View pageView = this.createPageView(pageText);
            this.pageContainer.addPage(pageView);
        }
    }

    private void restoreBookmark() {
        // The HUD is closed first, whether or not a bookmark is restored.
        this.progressHud.dismiss();
        BookMark bookMark;

        switch (this.type) {
            case "kitaplar":
                // Nothing is restored or created while auto-saving bookmarks is turned off.
                if (PreferenceStore.getInstance(this.activity).isAutoSaveBookmark()) {
                    bookMark = this.database.findBookmark(this.contentId);
                    handleBookmark(bookMark);
                }
                break;
            case "dua":
            case "vird":
            case "salavat":
                if (PreferenceStore.getInstance(this.activity).isAutoSaveBookmark()) {
                    // Section types look up the bookmark by both content id and language.
                    bookMark = this.database.findBookmarkByLang(this.contentId, this.lang);
                    handleBookmark(bookMark);
                }
                break;
            default:
                if (PreferenceStore.getInstance(this.activity).isAutoSaveBookmark()) {
                    bookMark = this.database.findBookmark(this.contentId);
                    handleBookmark(bookMark);
                }
                break;
        }
    }

    private void restoreLater() {
        // The Handler binds to the calling thread's looper; called from onPostExecute,
        // restoreBookmark runs on the UI thread 200 ms later.
        new Handler().postDelayed(this::restoreBookmark, 200);
    }

    private void applyTextColor(TextView textView) {
        String viewTheme = PreferenceStore.getInstance(this.activity.getApplicationContext()).getViewTheme();
        // Light themes get the container text colour and dark themes the layout background colour;
        // an unlisted theme leaves the view's colour unchanged.
        switch (viewTheme) {
            case "white":
                textView.setTextColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.colorTextContainer));
                break;
            case "sepia":
                textView.setTextColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.colorTextContainer));
                break;
            case "grey":
                textView.setTextColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;
            case "black":
                textView.setTextColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;
        }
    }

    private void handleBookmark(BookMark bookMark) {
        try {
            // An existing bookmark moves the pager to its saved page. A missing one is created at
            // page 0 so that later lookups find a record.
            if (bookMark != null) {
                this.viewPager.setCurrentItem(bookMark.getPageNumber(), true);
                AppLogger.debug("Bookmark Bookmark var: " + bookMark.getPageNumber());
            } else {
                AppLogger.debug("Bookmark bookmark ekleniyor");
                bookMark = new BookMark();
                bookMark.setContentId(contentId);
                bookMark.setTur(type);
                bookMark.setContentTitle(title);
                bookMark.setPageNumber(0);
                bookMark.setLang(lang);
                bookMark.setLastRead((int) (System.currentTimeMillis() / 1000));
                this.database.addBookmark(bookMark);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Books read all pages of the content, section types only the pages in the chosen
            // language, and any other type all pages stored under that type.
            switch (this.type) {
                case "kitaplar":
                    this.pageReader.setSource(this.database.getPagesByContent(this.contentId));
                    break;
                case "dua":
                case "vird":
                case "salavat":
                    this.pageReader.setSource(this.database.getPagesByContentAndLang(this.contentId, this.lang));
                    break;
                default:
                    this.pageReader.setSource(this.database.getPagesByType(this.type));
                    break;
            }

            // pageReader Classı burada open ediliyor
            this.pageReader.open();

            // Pages are read only after open; an exception at any step returns "error" and no
            // views are built.
            this.pages = this.pageReader.getPages();
            int totalPages = this.pages.size();
            // set up paging and add the page views on the UI thread
            this.activity.runOnUiThread(() -> this.setupPaging(totalPages));
            // Both runnables are queued in order, so paging is wired before the page views are
            // added.
            this.activity.runOnUiThread(this::addPageViews);
            return "completed";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "error";
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressHud = ProgressHud.with(this.activity)
                .setStyle(ProgressHud.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .show();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only a "completed" load restores the bookmark; on "error" the HUD is closed directly,
        // since restoreBookmark would otherwise be what closes it.
        if (result.equals("completed")) {
            restoreLater();
        } else {
            this.progressHud.dismiss();
        }
    }

}
