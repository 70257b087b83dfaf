/*
 * Builds a paged reader for one stored text. onCreateView fills the protected fields through
 * readArguments, then sets up the pager, the page seek bar and the label. It passes these views
 * and fields to DuaPageController, which loads the pages into the shared pager adapter.
 * newInstance stores the fields as arguments for this base class. Subclasses override
 * readArguments, and the dua variants call readDua to take the fields from a serialized Dualar
 * instead. Any failure during setup is only printed, and the inflated layout is still returned.
 */
package fragments;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Dualar;
import air.com.meviza.AbdulkadirGeylani.seekbars.SeekBarHint;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.download.ui.ViewListPagerAdapter;
import app.settings.ThemeColorBinder;

import data.AppDatabase;
import data.DuaPageController;

import transformers.ScrollMode;

import java.util.ArrayList;

/**
 * Page reader of one stored text: a ViewPager of pages with a page seek bar and a page label.
 * The dua fragments read their content from the "duaContent" argument; other screens use
 * newInstance.
 */
public class PageReaderFragment extends Fragment {

    /**
     * These keys are used only by newInstance and the default readArguments; readDua reads the
     * separate "duaContent" key.
     */
    private static final String ARG_TITLE = "readerTitle";
    private static final String ARG_TYPE = "readerType";
    private static final String ARG_LANG = "readerLang";
    private static final String ARG_CONTENT_ID = "readerContentId";
    private static final String ARG_LANGUAGE = "readerLanguage";

    /**
     * Set by readArguments before onCreateView builds the controller, which receives them as they
     * stand at that moment.
     */
    protected String title;
    protected String type;
    protected int lang;
    protected int contentId;
    protected String language;

    private DuaPageController pageController;

    public static PageReaderFragment newInstance(String title, String type, int lang, int contentId, String language) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TYPE, type);
        args.putInt(ARG_LANG, lang);
        args.putInt(ARG_CONTENT_ID, contentId);
        args.putString(ARG_LANGUAGE, language);
        PageReaderFragment fragment = new PageReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called first thing in onCreateView; subclasses override it to take the fields from other
     * arguments.
     */
    protected void readArguments(Bundle args) {
        title = args.getString(ARG_TITLE);
        type = args.getString(ARG_TYPE);
        lang = args.getInt(ARG_LANG);
        contentId = args.getInt(ARG_CONTENT_ID);
        language = args.getString(ARG_LANGUAGE);
    }

    protected void readDua(Bundle args, int lang, String language) {
        // The cast is unchecked, so a missing or differently typed "duaContent" fails here.
        // onCreateView's catch block then leaves the reader empty.
        Dualar dua = (Dualar) args.getSerializable("duaContent");
        this.title = dua.getBaslik();
        // The type is always "dua"; lang and language come from the subclass, for example 3 and
        // "arabic" from DuaArabicFragment.
        this.type = "dua";
        this.lang = lang;
        this.contentId = dua.getSyncID();
        this.language = language;
    }

    /**
     * Moves the value one step toward the seek bar's max, as the dua reader's page hint does.
     */
    private static String formatProgress(SeekBarHint seekBar, int progress) {
        // Worked example with max 10: progress 4 becomes "5", 12 becomes "11", and exactly 10
        // stays "10".
        if (progress > seekBar.getMax())
            progress = progress - 1;
        else if (progress < seekBar.getMax())
            progress = progress + 1;
        return String.valueOf(progress);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_page_reader, container, false);
        try {
            readArguments(requireArguments());
            Activity activity = requireActivity();

            ViewPager pager = root.findViewById(R.id.readerViewPager);
            SeekBarHint pageSeekBar = root.findViewById(R.id.readerSeekBar);
            TextView pageLabel = root.findViewById(R.id.readerPageNumber);

            // One adapter is shared: the pager shows it, ThemeColorBinder receives it, and
            // DuaPageController adds each loaded page to it.
            ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(new ArrayList<View>());
            pager.setAdapter(pagerAdapter);
            pager.setPageTransformer(true, new ScrollMode(ScrollMode.ScrollType.FLOW));
            pageSeekBar.setOnProgressChangeListener((seekBar, progress) -> formatProgress(seekBar, progress));
            new ThemeColorBinder(activity, null, root, pagerAdapter, pageLabel).applyTheme();

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            pageController = new DuaPageController(activity, pager, pageSeekBar, pageLabel, pagerAdapter,
                    AppDatabase.getInstance(activity.getApplicationContext()), clipboard, title, type, lang, contentId, language);
        } catch (Exception ex) {
            // A setup failure, such as a fragment with no arguments, only prints the stack trace;
            // the layout is returned either way.
            ex.printStackTrace();
        }
        return root;
    }
}
