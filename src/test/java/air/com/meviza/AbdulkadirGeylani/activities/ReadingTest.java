/*
 * Robolectric tests drive the reading screens: the dua list and its search, the paged dua reader
 * with its seek bar, bookmark, font popup and share, the per-language tab reader, the biography
 * tabs, the Nasihat page with its one-time tip, copying and sharing a text selection, and the
 * theme colours. Rows go straight into the test database through page and dua before a screen
 * opens. Loading runs in background tasks that post to the main looper, so waitFor idles the
 * looper until a condition holds. readerPage, shownPager and shownPage find the text view a reader
 * shows, and drag makes a finger drag from synthetic touch events.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;

import air.com.meviza.AbdulkadirGeylani.models.Dualar;

import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;



import org.junit.Test;
import org.robolectric.shadows.ShadowToast;



import java.util.function.BooleanSupplier;

import app.settings2.AppConstants;
import app.settings2.AppUtils;
import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;

import data.PageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 7, 10, 19 and 22: the dua list, the page readers, the Nasihat page and text selection. */
public class ReadingTest extends AppTest {

    @Test
    public void dualarListSearchesAndOpensEachKindOfDua() {
        // Only this first row is "new", so tapping it later shows the stored status and the row
        // icon changing.
        dua(1, "Sabah Duası", "dua", "عربي", "new");
        dua(2, "Cuma Fazileti", "fazilet", "عربي", "old");
        // The three rows differ in type and Arabic field, and only the first opens the tab reader;
        // the other two open the single reader.
        dua(3, "Akşam Virdi", "vird", "EmptyArea", "old");
        DualarVirdler screen = open(DualarVirdler.class, null);
        ListView list = screen.findViewById(R.id.dualarListView);
        View empty = screen.findViewById(R.id.noResultsFoundView);
        assertEquals(3, list.getCount());

        idle(100); // the menu comes a frame later
        tap(screen, screen.findViewById(R.id.menuSearch));
        EditText query = screen.findViewById(androidx.appcompat.R.id.search_src_text);
        query.setText("yok böyle");
        // A query that matches nothing hides the list and shows the empty view in its place.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        query.setText("akşam");
        // The lowercase "akşam" still finds "Akşam Virdi", and only that row.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        // Clearing the query brings all three rows back.
        query.setText("");
        waitFor(() -> list.getCount() == 3);

        tapItem(screen, list, 0);
        Intent next = nextStarted();
        assertEquals(DuaDetayTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Sabah Duası", ((Dualar) next.getSerializableExtra("duaContent")).getBaslik());
        // Opening a "new" dua stores it as "old" and hides the new icon on its row.
        assertEquals("old", db().getDualarList().get(0).getStatus());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_new_icon).getVisibility());
        tapItem(screen, list, 1);
        assertEquals(DuaDetayActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapItem(screen, list, 2);
        assertEquals(DuaDetayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void duaReaderPagesBookmarkFontPopupAndShare() {
        // Two language-1 rows give three pages: the marker splits the first into "Bir" and "İki",
        // and "Üç" follows. The bold tags are rendered, so the page shows "Bir" as plain text. The
        // language-3 row adds no page, since the pager count stays 3.
        page(5, "dua", 1, "<b>Bir</b>" + PageReader.PAGE_MARKER + "İki");
        page(5, "dua", 1, "Üç");
        page(5, "dua", 3, "Arapça");
        Intent intent = new Intent(app(), DuaDetayActivity.class).putExtra("duaContent", duaContent(5, "Sabah Duası"));
        DuaDetayActivity screen = open(DuaDetayActivity.class, intent);
        ViewPager pager = screen.findViewById(R.id.contentViewPager);
        TextView label = screen.findViewById(R.id.pageNumber);
        waitFor(() -> pager.getAdapter().getCount() == 3 && label.length() > 0);
        assertEquals("Bir", shownPage(pager).getText().toString());
        assertEquals("Sayfa 1 / 3", label.getText().toString());

        // Two thirds of the track lands on index 2 of 0..2. The popup shows the page as 1-based
        // "3", while the bookmark for dua 5 in language 1 stores the 0-based 2.
        drag(screen.findViewById(R.id.pageSeekBar), 0f, 2 / 3f);
        idle(500);
        assertEquals("3", ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView()).getText().toString());
        assertEquals("Üç", shownPage(pager).getText().toString());
        assertEquals("Sayfa 3 / 3", label.getText().toString());
        assertEquals(2, db().findBookmarkByLang(5, 1).getPageNumber());

        // Opening the same intent again restores the bookmarked page.
        screen.finish();
        screen = open(DuaDetayActivity.class, intent);
        ViewPager reopened = screen.findViewById(R.id.contentViewPager);
        waitFor(() -> reopened.getCurrentItem() == 2);
        idle(500);
        assertEquals("Üç", shownPage(reopened).getText().toString());

        tap(screen, screen.findViewById(R.id.meviza_action_font));
        FontSettingsPopup popup = (FontSettingsPopup) shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking sepia closes the popup, stores the theme and recolours both the background and
        // the page text.
        popup.sepiaColorButton.performClick();
        assertFalse(popup.isShowing());
        assertEquals("sepia", PreferenceStore.getInstance(app()).getViewTheme());
        assertEquals(0xFFF4ECD8, ((ColorDrawable) screen.findViewById(R.id.activity_dua_detay).getBackground()).getColor());
        assertEquals(0xFF212121, shownPage(reopened).getCurrentTextColor());

        tap(screen, screen.findViewById(R.id.meviza_action_font));
        // The size bar spans 16 to 32, so dragging it to the end gives 32. The size change also
        // resets the bookmark to page 0.
        drag(popup.fontSeekBar, 0.5f, 1f);
        idle(600);
        assertEquals(32f, shownPage(reopened).getTextSize(), 0f);
        assertEquals(0, db().findBookmarkByLang(5, 1).getPageNumber());

        tap(screen, screen.findViewById(R.id.meviza_action_font));
        // Font index 2 stores both its name and its index, and the text size stays at 32.
        popup.fontSpinner.setSelection(2);
        idle(600);
        assertEquals("Meviza Font 3", PreferenceStore.getInstance(app()).getTurkishFont());
        assertEquals(2, PreferenceStore.getInstance(app()).getTurkishFontSelectedItem());
        assertEquals(32f, shownPage(reopened).getTextSize(), 0f);

        tap(screen, screen.findViewById(R.id.meviza_action_share));
        // Share starts a chooser, and the real send intent sits in its EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("« Sabah Duası - Dualar ve Virdler"));
    }

    @Test
    public void duaTabsReadEachLanguage() {
        page(6, "dua", 3, "Arapça metin");
        page(6, "dua", 2, "Okunuş metni");
        page(6, "dua", 1, "Meal metni");
        Intent intent = new Intent(app(), DuaDetayTabActivity.class).putExtra("duaContent", duaContent(6, "Akşam Duası"));
        DuaDetayTabActivity screen = open(DuaDetayTabActivity.class, intent);
        TextView arabic = readerPage(screen);
        assertEquals("Arapça metin", arabic.getText().toString());
        // Arabic text shows at 24 and the reading tab at 16, so each language has its own size.
        assertEquals(24f, arabic.getTextSize(), 0f);

        tap(screen, screen.findViewById(R.id.tab_okunus));
        TextView reading = readerPage(screen);
        assertEquals("Okunuş metni", reading.getText().toString());
        assertEquals(16f, reading.getTextSize(), 0f);
        tap(screen, screen.findViewById(R.id.tab_meal));
        assertEquals("Meal metni", readerPage(screen).getText().toString());
        tap(screen, screen.findViewById(R.id.tab_arapca));
        // Going back to the Arabic tab shows the same TextView instance, so each tab keeps its
        // page instead of rebuilding it.
        assertSame(arabic, readerPage(screen));
    }

    @Test
    public void lifeWorksAndTombReadersShareTheirTexts() {
        page(0, "hayat", 1, "Hayatı metni");
        page(0, "eserler", 1, "Eserleri metni");
        page(0, "turbe", 1, "Türbe metni");
        HayatiEserleriActivity screen = open(HayatiEserleriActivity.class, null);
        String[] tabs = {"Hayatı", "Eserleri", "Türbe-i Şerifi"};
        int[] tabIds = {R.id.tab_hayat, R.id.tab_eserler, R.id.tab_turbe};
        String[] texts = {"Hayatı metni", "Eserleri metni", "Türbe metni"};
        String[] shares = {AppConstants.shareBiographyText, AppConstants.shareWorksText, AppConstants.shareTurbeText};
        // For each tab, index i ties together its tab id, its action bar title, its text and its
        // share text.
        for (int i = 0; i < 3; i++) {
            tap(screen, screen.findViewById(tabIds[i]));
            assertEquals(tabs[i], screen.getSupportActionBar().getTitle());
            assertEquals(texts[i], readerPage(screen).getText().toString());
            // The short idle comes between the tab switch and the share tap.
            idle(100);
            tap(screen, screen.findViewById(R.id.screens_action_share));
            Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(shares[i], share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void nasihatShowsTheAboutTextSharesAndTipsOnce() {
        page(0, "meviza", 1, "<b>Nasihat</b> hakkında");
        MevizaActivity screen = open(MevizaActivity.class, null);
        TextView about = screen.findViewById(R.id.mevizaHakkinda);
        // The bold tags are rendered, so the plain text reads without them.
        waitFor(() -> about.getText().toString().equals("Nasihat hakkında"));
        // On the first open a tip popup appears once the page has loaded.
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow tip = shadowOf(app()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("Paylaşım seçeneklerine buradan erişebilirsiniz.",
                ((TextView) ((ViewGroup) tip.getContentView()).getChildAt(0)).getText().toString());

        tap(screen, screen.findViewById(R.id.meviza_action_share));
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=air.com.meviza.AbdulkadirGeylani"));

        // Showing the tip once stores a flag in the preferences.
        assertTrue(PreferenceStore.getInstance(app()).isShareHelpTipShown());

        screen.finish();
        open(MevizaActivity.class, null);
        idle(1000);
        // On the second open no other popup is shown: the latest popup is still the first one.
        assertSame(tip, shadowOf(app()).getLatestPopupWindow()); // no new tooltip
    }

    @Test
    public void selectedReaderTextIsCopiedAndShared() {
        page(7, "dua", 1, "Sabah duasının metni");
        Intent intent = new Intent(app(), DuaDetayActivity.class).putExtra("duaContent", duaContent(7, "Sabah Duası"));
        DuaDetayActivity screen = open(DuaDetayActivity.class, intent);
        TextView page = readerPage(screen);
        // Characters 6 to 14 of "Sabah duasının metni" are "duasının".
        Selection.setSelection((Spannable) page.getText(), 6, 14);
        // The reader's own selection callback builds the menu holding "Kopyala" and "Paylaş".
        ActionMode mode = page.startActionMode(page.getCustomSelectionActionModeCallback());
        mode.getMenu().performIdentifierAction(itemTitled(mode.getMenu(), "Kopyala").getItemId(), 0);
        assertEquals("duasının", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Kopyalandı", ShadowToast.getTextOfLatestToast());

        Selection.setSelection((Spannable) page.getText(), 0, 5);
        mode = page.startActionMode(page.getCustomSelectionActionModeCallback());
        mode.getMenu().performIdentifierAction(itemTitled(mode.getMenu(), "Paylaş").getItemId(), 0);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared text is the dua title, a blank line, then the selection: 0 to 5 gives "Sabah".
        assertEquals("Sabah Duası\n\nSabah", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void everyReaderShowsTheColoursOfTheThemeSetting() {
        page(8, "dua", 1, "Meal");
        page(8, "dua", 3, "Arapça");
        page(0, "meviza", 1, "Hakkında");
        Intent dua = new Intent(app(), DuaDetayActivity.class).putExtra("duaContent", duaContent(8, "Dua"));
        Intent tabs = new Intent(app(), DuaDetayTabActivity.class).putExtra("duaContent", duaContent(8, "Dua"));
        // Index i pairs each theme setting with the background and text colours that all three
        // readers must show.
        String[] settings = {"white", "sepia", "grey", "black"};
        int[] backgrounds = {0xFFFFFFFF, 0xFFF4ECD8, 0xFF424242, 0xFF000000};
        int[] texts = {0xFF212121, 0xFF212121, 0xFFFAFAFA, 0xFFFAFAFA};
        for (int i = 0; i < settings.length; i++) {
            PreferenceStore.getInstance(app()).setViewTheme(settings[i]);
            DuaDetayActivity reader = open(DuaDetayActivity.class, dua);
            TextView page = readerPage(reader);
            assertEquals(settings[i], backgrounds[i], background(reader.findViewById(R.id.activity_dua_detay)));
            assertEquals(settings[i], texts[i], page.getCurrentTextColor());
            assertEquals(settings[i], texts[i], ((TextView) reader.findViewById(R.id.pageNumber)).getCurrentTextColor());

            page = readerPage(open(DuaDetayTabActivity.class, tabs));
            // In the tab reader the colour sits on the view three parents above the page text.
            assertEquals(settings[i], backgrounds[i], background((View) page.getParent().getParent().getParent()));
            assertEquals(settings[i], texts[i], page.getCurrentTextColor());

            MevizaActivity nasihat = open(MevizaActivity.class, null);
            assertEquals(settings[i], backgrounds[i], background(nasihat.findViewById(R.id.mevizaActivity)));
            assertEquals(settings[i], texts[i], ((TextView) nasihat.findViewById(R.id.mevizaHakkinda)).getCurrentTextColor());
        }
    }

    @Test
    public void nasihatSizeSeekBarSpansSixteenToThirtyTwo() {
        page(0, "meviza", 1, "Hakkında");
        PreferenceStore.getInstance(app()).setTurkishFontSize(20);
        PreferenceStore.getInstance(app()).setShowShareHelpTip(true);
        MevizaActivity screen = open(MevizaActivity.class, null);
        TextView about = screen.findViewById(R.id.mevizaHakkinda);
        // A stored size of 20 shows at 20.
        assertEquals(20f, about.getTextSize(), 0f);
        idle(200);
        tap(screen, screen.findViewById(R.id.meviza_action_font));
        FontSettingsPopup popup = (FontSettingsPopup) shadowOf(app()).getLatestPopupWindow();
        // The bar maps 16..32 onto 0..100, so 20 gives (20 - 16) / 16 * 100 = 25.
        assertEquals(25, popup.fontSeekBar.getProgress());
        drag(popup.fontSeekBar, 0.25f, 0.75f);
        idle(600);
        // Dragging to 0.75 gives 16 + 0.75 * 16 = 28, and the line height setting follows the same
        // 28.
        assertEquals(28f, about.getTextSize(), 0f);
        assertEquals(28, AppUtils.getLineHeightSetting(screen));
    }

    /**
     * The view's background must be a ColorDrawable, or the cast throws.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Titles are matched by text. A missing title fails the test instead of returning null.
     */
    private static MenuItem itemTitled(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The shown page of the page reader on screen, once its pages are loaded. */
    private static TextView readerPage(android.app.Activity screen) {
        // The one-element array lets the lambda keep the pager it found.
        ViewPager[] pager = new ViewPager[1];
        // A shown pager with no pages yet counts as not ready.
        waitFor(() -> (pager[0] = shownPager(screen.getWindow().getDecorView())) != null && pager[0].getAdapter().getCount() > 0);
        return shownPage(pager[0]);
    }

    /**
     * Depth-first search for the first ViewPager that is shown, which skips the pagers of hidden
     * tabs.
     */
    private static ViewPager shownPager(View view) {
        if (view instanceof ViewPager && view.isShown()) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = shownPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the pager shows (or scrolls to; the host draws no frames that would move it): its text view. */
    private static TextView shownPage(ViewPager pager) {
        // Pages lie side by side at multiples of the pager width: with width 480, item 2 is the
        // child whose left edge is 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child.findViewById(R.id.bookPage);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A finger drag along a seek bar from one fraction of its track to another, in the bar's own window. */
    private static void drag(View bar, float from, float to) {
        // Positions are in window coordinates, and the track excludes the left and right padding.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = at[1] + bar.getHeight() / 2f;
        // Example: a bar 300 wide with 20 padding each side has a 260 track, so from 0.25 is 20 +
        // 65 = 85 px past its left edge.
        float x0 = at[0] + bar.getPaddingLeft() + track * from;
        float x1 = at[0] + bar.getPaddingLeft() + track * to;
        View root = bar.getRootView();
        long now = SystemClock.uptimeMillis();
        // All events share one down time. A midway move comes before the end point, and the idles
        // let the bar's handlers run between steps.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        idle(50);
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
        idle(50);
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x1, y, 0));
        idle(100);
    }

    private static Dualar duaContent(int syncID, String baslik) {
        Dualar dua = new Dualar();
        dua.setSyncID(syncID);
        dua.setBaslik(baslik);
        dua.setTur("dua");
        return dua;
    }

    /** A tap on a list row once the list is laid out; the row's click comes after the pressed state. */
    private static void tapItem(android.app.Activity screen, ListView list, int position) {
        // Until layout is done, getChildAt may not return the row. The position counts visible
        // children, so only on-screen rows can be tapped.
        waitFor(() -> !list.isLayoutRequested());
        tap(screen, list.getChildAt(position));
        idle(200);
    }

    /**
     * Inserts straight into the "dualar" table with the columns the list reads.
     */
    private static void dua(int syncID, String baslik, String tur, String arabic, String status) {
        ContentValues row = new ContentValues();
        row.put("syncID", syncID);
        row.put("baslik", baslik);
        row.put("tur", tur);
        row.put("arabic", arabic);
        row.put("status", status);
        db().getWritableDatabase().insert("dualar", null, row);
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    private static void waitFor(BooleanSupplier condition) {
        // Runs at most 200 rounds, each 50 ms of looper time plus 10 ms of real sleep so
        // background threads can finish.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
