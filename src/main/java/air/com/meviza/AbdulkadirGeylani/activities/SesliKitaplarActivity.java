/*
 * Shows the audiobook shelf and routes the user from it to a book's detail screen, the playlist or
 * the downloads screen. onCreate sets the layout, then setupShelf wires the action bar, the
 * database and preference singletons and the AdsHelper menu, groups books into sections and loads
 * every book onto the ShelfView. Every touch event goes through the AdsHelper controller, and back
 * first collapses that menu if it is open. After the options menu is inflated, a one-time tooltip
 * points at the download action until a preference flag records that it was closed or used. The
 * lifecycle callbacks keep the shared appOn and appShown preference flags in step with this
 * screen.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Kitaplar;
import air.com.meviza.AbdulkadirGeylani.models.SectionDataModel;
import air.com.meviza.AbdulkadirGeylani.shelfview.ShelfView;
import air.com.meviza.AbdulkadirGeylani.tooltip.Tooltip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.settings2.PreferenceStore;

import logging.AppLogger;

import data.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import helpers.AdsHelper;

import shelf.ShelfBook;

public class SesliKitaplarActivity extends AppCompatActivity implements Tooltip.Callback,ShelfView.BookClickListener {
    private ArrayList<SectionDataModel> sections;
    private PreferenceStore prefs;
    private Tooltip.ClosePolicy tooltipClosePolicy = Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME;
    private AdsHelper shelfMenu;
    private AppDatabase bookRepository;

    private void setupShelf(){
        try {

            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("Sesli Kitaplar");
            }
            // bookRepository must be assigned before buildSections and the shelf load below, since
            // both read from it.
            bookRepository = AppDatabase.getInstance(this);
            prefs = PreferenceStore.getInstance(this);
            prefs.setAppOn(true);
            // Created before any touch can arrive, because dispatchTouchEvent and onBackPressed
            // call shelfMenu's controller without a null check.
            shelfMenu = new AdsHelper(this,this,true);
            sections = new ArrayList<>();
            buildSections();
            // A separate try keeps a shelf failure from skipping anything above it, though both
            // catches only print the stack trace.
            try {
                ShelfView shelfView = findViewById(R.id.shelfView);
                shelfView.setOnBookClicked(this);
                List<Kitaplar> kitapList = bookRepository.getAllBooks();
                ArrayList<ShelfBook> shelfBooks = new ArrayList<>();
                for(Kitaplar kitap:kitapList) {
                    // The id goes in as text; onBookClicked turns bookId back into an int with
                    // Integer.parseInt.
                    shelfBooks.add(new ShelfBook(
                            kitap.getIsim(),
                            String.valueOf(kitap.getId()),
                            kitap.getKitapAdi()));

                }
                shelfView.loadData(shelfBooks, ShelfView.BOOK_SOURCE);
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showDownloadTooltip(){
        View menuItemView = findViewById(R.id.kitaplar_action_download_list);
        if (menuItemView!= null){
            showDownloadSettingsTooltip(menuItemView);
        }else {
            AppLogger.log("menuItemView null geldi.");
        }
    }

    private  void showDownloadSettingsTooltip(View anchorView){
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext());
        // Once the flag is true, from onTooltipClose or from choosing the download action, the
        // tooltip is never built again.
        if (!preferenceStore.isShowDownloadHelpTip()) {
            // tooltip not yet shown, so showDownloadSettingsTooltip now
            Tooltip.Builder builder = new Tooltip.Builder(101)
                    .anchor(anchorView, Tooltip.Gravity.BOTTOM)
                    .closePolicy(tooltipClosePolicy, 7_000L)
                    .text("İndirme ayarlarına buradan erişebilirsiniz.")
                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                    .fadeDuration(200L)
                    .fitToScreen(true)
                    .activateDelay(2_000L)
                    .withCallback(this)
                    .floatingAnimation(Tooltip.AnimationBuilder.SLOW)
                    .showDelay(400L);

            Tooltip.make(this, builder.build()).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The activity does not call super here, so it reports only what the controller returns
        // for each event.
        return shelfMenu.getController().dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        // appShown is true only between onResume and onPause, while appOn spans onCreate to
        // onDestroy.
        prefs.setAppShown(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        prefs.setAppShown(true);
        super.onResume();
    }
    /**
     * Groups the books by getSortName into sections, ordered by the TreeMap's natural string
     * order. For sort names "B", "A", "B" it adds section A with one book, then section B with
     * two, each in getAllBooks order. A null sort name makes the TreeMap throw, and the catch
     * leaves sections without any of the new entries, since they are added only in the second
     * loop.
     */
    public void buildSections() {
        try {
            List<Kitaplar> kitapList = bookRepository.getAllBooks();
            Map<String, List<Kitaplar>> sectionMap = new TreeMap<String, List<Kitaplar>>();
            for (Kitaplar kitap : kitapList) {
                List<Kitaplar> sectionBooks;
                if (sectionMap.containsKey(kitap.getSortName())) {
                    sectionBooks = sectionMap.get(kitap.getSortName());
                } else {
                    sectionBooks = new ArrayList<Kitaplar>();
                }
                sectionBooks.add(kitap);
                // Putting the list back is needed only for a new key; for an existing key the same
                // list was already changed in place.
                sectionMap.put(kitap.getSortName(), sectionBooks);
            }
            for (Map.Entry<String, List<Kitaplar>> entry : sectionMap.entrySet()) {
                SectionDataModel section = new SectionDataModel();
                section.setHeaderTitle(entry.getKey());
                ArrayList<Kitaplar> singleSectionItems = new ArrayList<>();
                singleSectionItems.addAll(entry.getValue());
                section.setAllItemsInSection(singleSectionItems);
                sections.add(section);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onBookClicked(int position, String bookId, String bookName) {
        try {
            // Only a non-numeric bookId is caught; any other exception from the lookup or from
            // starting the activity propagates.
            Kitaplar itemSelected = bookRepository.getBookById(Integer.parseInt(bookId));
            Intent kitapDetay = new Intent(SesliKitaplarActivity.this, KitapDetay.class);
            kitapDetay.putExtra("bookContent",itemSelected);
            startActivity(kitapDetay);
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // if menu expanded, collapse
        if (shelfMenu.getController().isOpen()){
            shelfMenu.getController().close();
        }else{
            super.onBackPressed();
            // Called after super so the reverse transition applies to this activity's closing.
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sesli_kitaplar);
        setupShelf();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.sesli_kitaplar_menu, menu);
        // Posting runs the lookup after this callback returns, when the action bar may hold the
        // item's view. If the view is still absent, showDownloadTooltip logs and shows nothing.
        new Handler().post(() -> showDownloadTooltip());
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.setAppOn(false);
        if (shelfMenu!= null){
            shelfMenu.getController().release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // The Up button reuses onBackPressed, so it also collapses an open menu before
                // leaving.
                onBackPressed();
                break;
            case R.id.menuPlay:
                Intent playlistIntent = new Intent(SesliKitaplarActivity.this, PlaylistActivity.class);
                playlistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(playlistIntent);
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                break;
            case R.id.kitaplar_action_download_list:
                Intent downloadsIntent = new Intent(this, DownloadsActivity.class);
                downloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(downloadsIntent);
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                // Opening downloads counts as having seen the hint, so the tooltip will not show
                // again.
                PreferenceStore.getInstance(getApplicationContext()).setShowDownloadHelpTip(true);
                break;
            case R.id.meviza_action_more:
                shelfMenu.getController().open(1);
                break;
            default:
                // Unhandled items get the superclass result; every handled case returns true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onTooltipClose(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
        // Any close, whether by the user or by the timeout, marks the hint as shown.
        PreferenceStore.getInstance(getApplicationContext()).setShowDownloadHelpTip(true);
    }

    @Override
    public void onTooltipFailed(Tooltip.TooltipView view) {
    }

    @Override
    public void onTooltipHidden(Tooltip.TooltipView view) {
    }

    @Override
    public void onTooltipShown(Tooltip.TooltipView view) {
    }



}
