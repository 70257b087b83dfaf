/*
 * Shows one prayer text, taken from the "duaContent" intent extra, as pages in a ViewPager, and
 * lets the reader change the font size, typeface and colour theme through a popup. setupViews
 * creates an empty pager adapter and hands it, with the pager, page seek bar, title view, database
 * and clipboard, to DuaPageController; the size listener, the typeface listener and a one-time
 * layout callback then drive that controller, while ThemeColorBinder repaints the root view,
 * adapter and title. Menu items open the share sheet, the AdsHelper controller or the font popup,
 * and back first closes that controller if it is open. shareInProgress blocks repeat shares until
 * the screen resumes or back is pressed.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Dualar;
import air.com.meviza.AbdulkadirGeylani.models.Font;
import air.com.meviza.AbdulkadirGeylani.seekbars.SeekBarHint;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.download.ui.FontSpinnerAdapter;
import app.download.ui.ViewListPagerAdapter;

import data.AppDatabase;
import data.DuaPageController;

import helpers.AdsHelper;

import app.settings.LanguageSeekListener;
import app.settings.ThemeColorBinder;
import app.settings.TurkishFontSpinnerListener;

import transformers.ScrollMode;

import app.settings2.AppUtils;
import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;

import java.util.ArrayList;

public class DuaDetayActivity extends AppCompatActivity {

    private PreferenceStore prefs;
    private Dualar dua;

    private AdsHelper actionController;
    private FontSettingsPopup views;
    /**
     * Boxed Boolean checked with equals(false) in onOptionsItemSelected; shareDua sets it true,
     * and onResume and onBackPressed reset it to false.
     */
    private Boolean shareInProgress = false;
    private DuaPageController pageController;

    private ViewPager contentPager;


    private void setupViews() {
        try{
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            // The title and sync id used below come from this object, so the caller must put a
            // Dualar under "duaContent"; without it the following calls throw and the catch ends
            // the setup.
            dua = (Dualar) getIntent().getSerializableExtra( "duaContent" );
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(dua.getBaslik());
            }

            prefs = PreferenceStore.getInstance(this);
            prefs.setAppOn(true);

            // Passed to DuaPageController below.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            actionController = new AdsHelper(this, this, true);
            views = new FontSettingsPopup(this);
            AppDatabase db = AppDatabase.getInstance(getApplicationContext());

            contentPager = (ViewPager)  findViewById(R.id.contentViewPager);
            SeekBarHint pageSeekBar = (SeekBarHint) findViewById(R.id.pageSeekBar);
            TextView pageTitle = (TextView) findViewById(R.id.pageNumber);

            // The adapter starts with no pages; the same adapter instance goes to
            // DuaPageController and ThemeColorBinder below.
            ArrayList<View> list = new ArrayList<>();
            ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(list);

            contentPager.setAdapter(pagerAdapter);
            contentPager.requestTransparentRegion(contentPager);

            ScrollMode scrollMode = new ScrollMode( ScrollMode.ScrollType.FLOW );
            // The true flag makes the pager draw its pages in reverse order, and ScrollMode FLOW
            // supplies the transform applied to them.
            contentPager.setPageTransformer( true, scrollMode );

            // The arguments after the title are passed as they stand: the type "dua", the value 1,
            // the dua's sync id and the language key "turkish".
            pageController = new DuaPageController(this, contentPager, pageSeekBar,pageTitle,pagerAdapter, db, clipboard,dua.getBaslik(), "dua", 1, dua.getSyncID(), "turkish");

            LanguageSeekListener seekBarListener = new LanguageSeekListener(this, pageController,views,16,32,"turkish",db,1);
            int lineHeight = AppUtils.getLineHeightSetting(this);
            // toProgress turns the stored line height into a seek bar position, so the bar opens
            // at the saved setting; the change listener is attached only after this first
            // setProgress.
            views.fontSeekBar.setProgress(seekBarListener.toProgress(lineHeight));
            views.fontSeekBar.setOnSeekBarChangeListener(seekBarListener);

            TurkishFontSpinnerListener typefaceListener = new TurkishFontSpinnerListener(this,views,pageController,db,1,"turkish");
            FontSpinnerAdapter adapter = new FontSpinnerAdapter( getApplicationContext(), android.R.layout.simple_spinner_item, new Font().getAllTurkishFonts(),"turkish" );
            views.fontSpinner.setAdapter(adapter);
            // The spinner opens at the stored Turkish font index.
            views.fontSpinner.setSelection(PreferenceStore.getInstance(getApplicationContext()).getTurkishFontSelectedItem());
            views.fontSpinner.setOnItemSelectedListener(typefaceListener);

            View rootView = findViewById(R.id.activity_dua_detay);
            ThemeColorBinder colorButtonListener = new ThemeColorBinder(this, views, rootView, pagerAdapter, pageTitle);
            // applyTheme paints the stored theme once at startup; all four colour buttons share
            // this listener for later changes.
            colorButtonListener.applyTheme();
            views.whiteColorButton.setOnClickListener(colorButtonListener);
            views.sepiaColorButton.setOnClickListener(colorButtonListener);
            views.darkGreyColorButton.setOnClickListener(colorButtonListener);
            views.blackColorButton.setOnClickListener(colorButtonListener);

            // ViewPager layout tamamlandığında lineHeight uygula
            contentPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    pageController.applyLineHeight(AppUtils.getLineHeightSetting(DuaDetayActivity.this));
                    contentPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // The hint text shown on the page seek bar comes from formatProgress.
            pageSeekBar.setOnProgressChangeListener((seekBar, progress) -> formatProgress(seekBar,progress));

        }catch (Exception ex){ ex.printStackTrace();}
    }

    private static String formatProgress( SeekBarHint seekBar, int progress ){
        if(progress>seekBar.getMax())
            progress = progress - 1;
        else if(progress<seekBar.getMax())
            progress=progress+1;
        return String.format("%s" , progress);
    }

    private void shareDua() {
        AppUtils.shareTextOrImage(this, getResources().getString(R.string.action_menu_share),null, String.format( "« %s - Dualar ve Virdler - Nurlu »\n\n Nurlu Android uygulaması ile paylaşıldı. \n\nGoogle Play'den indirebilirsiniz:\n\n https://play.google.com/store/apps/details?id=YOUR_APP_ID" , dua.getBaslik() ), getResources().getString(R.string.app_name));
        // Set after the share sheet is requested, so further share taps are ignored until onResume
        // or onBackPressed clears the flag.
        shareInProgress = true;
    }

    @Override
    public void onBackPressed() {
        // While the AdsHelper controller is open, back only closes it and the activity stays.
        if (actionController != null && actionController.getController().isOpen()) {
            actionController.getController().close();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        shareInProgress = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dua_detay);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dua_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.setAppOn(false);
        // Releases the controller only if setup got as far as creating it.
        if(actionController!=null)
            actionController.getController().release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.meviza_action_share:
                // Ignored while a share is already in progress; see shareInProgress.
                if(shareInProgress.equals(false))
                    shareDua();
                return true;

            case R.id.meviza_action_more:
                actionController.getController().open(1);
                return true;

            case R.id.meviza_action_font:
                views.setAnimationStyle(R.style.MevizaPopupAnimation);
                // The popup is shown anchored by the menu item's id.
                views.showAtAnchor(item.getItemId());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        prefs.setAppShown(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        prefs.setAppShown(true);
        shareInProgress = false;
        super.onResume();
    }
}
