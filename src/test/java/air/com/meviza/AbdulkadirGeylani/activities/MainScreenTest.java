/*
 * Checks the main screen under Robolectric: touch highlighting of its image buttons, the live
 * button's image cycle, the bell's unread count, pressing back twice to exit, the live tooltip,
 * the rate dialog's timing, and the media folders and file scanner made at start. Private fields
 * are read by reflection where the screen offers no other handle. The notify helper here is also
 * used by HikmetliSozlerTest.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.services.AppFileScannerService;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.settings2.PreferenceStore;

import static air.com.meviza.AbdulkadirGeylani.activities.Steps.*;
import static java.util.concurrent.TimeUnit.DAYS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void aButtonIsHighlightedWhileTouched() {
        MainActivity main = open(MainActivity.class, null);
        ImageButton hayat = main.findViewById(R.id.hayatImageButton);
        int[] at = new int[2];
        hayat.getLocationInWindow(at);
        // The touch goes to the button's centre in window coordinates, so dispatching it through
        // the activity reaches the button.
        float x = at[0] + hayat.getWidth() / 2f, y = at[1] + hayat.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertNotNull(hayat.getColorFilter());
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(hayat.getColorFilter());
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_MOVE, x, y - 300, 0)); // the scroll takes it
        assertNull(hayat.getColorFilter());
    }

    @Test
    public void theLiveButtonCyclesItsThreeImages() {
        MainActivity main = open(MainActivity.class, null);
        ImageButton live = main.findViewById(R.id.liveScreenImageButton);
        List<Integer> shown = new ArrayList<>();
        for (int frame = 0; frame < 400; frame++) { // 6.4 s, 2 s an image
            int image = shadowOf(live.getDrawable()).getCreatedFromResId();
            // Only changes are recorded, so the list gives the order of the images, not of the
            // frames.
            if (shown.isEmpty() || shown.get(shown.size() - 1) != image) shown.add(image);
            frames(main, 16);
        }
        // Starting and ending on the plain image shows that the cycle wraps after the third.
        assertEquals(List.of(R.drawable.btn_live_screens, R.drawable.btn_live_screens_kabe,
                R.drawable.btn_live_screens_medine, R.drawable.btn_live_screens), shown);
    }

    @Test
    public void theBellShowsTheUnreadCountFromTheDatabase() throws Exception {
        db().saveNotify(notify(1, "new"));
        db().saveNotify(notify(2, "new"));
        db().saveNotify(notify(3, "old"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // notifyBadge is a private field of MainActivity and label is a private field of its type;
        // both are opened by reflection.
        Field badge = MainActivity.class.getDeclaredField("notifyBadge"), label = badge.getType().getDeclaredField("label");
        badge.setAccessible(true);
        label.setAccessible(true);
        TextView count = (TextView) label.get(badge.get(main.get()));
        assertEquals("2", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        db().updateNotify(notify(1, "old"));
        db().updateNotify(notify(2, "old"));
        // Running the activity through a restart refreshes the count, and at zero the label is
        // hidden rather than showing 0.
        main.pause().stop().restart().start().resume();
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void backTwiceLeavesOnceTwoSecondsApartDoesNot() {
        MainActivity main = open(MainActivity.class, null);
        // The first press only shows the toast. After 2.1 s that window has passed, so the next
        // press counts as a first one again, and only the third, close behind it, finishes the
        // activity.
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("Çıkmak için tekrar basın", ShadowToast.getTextOfLatestToast());
        idle(2100);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLiveTooltipShowsUntilItIsClosed() {
        MainActivity main = open(MainActivity.class, null);
        frames(main, 500);
        PopupWindow tip = shadowOf(app()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertNotNull(withText(tip.getContentView(), "Buradan canlı yayınları izleyebilirsiniz"));
        frames(main, 2000); // touches count after the activate delay
        long now = SystemClock.uptimeMillis();
        // A touch anywhere in the tip's content closes it.
        tip.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        frames(main, 500);
        assertFalse(tip.isShowing());

        // Once the first tip was closed, a new main screen shows no second one, so the latest
        // popup is still the old one.
        frames(open(MainActivity.class, null), 500);
        assertSame(tip, shadowOf(app()).getLatestPopupWindow());
    }

    @Test
    public void theRateDialogComesAfterThreeDaysAndFiveLaunchesAndNeverAfterHayir() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        long now = System.currentTimeMillis();
        prefs.edit().putLong("installDate", now - DAYS.toMillis(2)).putInt("launchTimes", 9).commit();
        open(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog()); // two days only
        // Four days and three stored launches. Each opening adds one, so this opening makes four
        // and the next makes five, which shows the dialog now that the days rule is met.
        prefs.edit().putLong("installDate", now - DAYS.toMillis(4)).putInt("launchTimes", 3).commit();
        open(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog()); // four launches only
        open(MainActivity.class, null);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(withText(rate.getWindow().getDecorView(), "Uygulamayı Değerlendirin"));
        rate.findViewById(android.R.id.button2).performClick(); // Hayır
        idle(100);
        // After the refusal, two more openings show nothing new: the same dialog is still the
        // latest.
        open(MainActivity.class, null);
        open(MainActivity.class, null);
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMediaFoldersAreMadeAndTheScannerStartedOnce() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        File root = new File(app().getExternalFilesDir(null), "meviza");
        // Folder creation is awaited rather than assumed to be finished by setup.
        waitFor(() -> new File(root, "hakyolcusunundusturlari").isDirectory()); // the last one made
        // Thirteen media folders are expected directly under the meviza root.
        assertEquals(13, root.listFiles(File::isDirectory).length);

        // Two resumes and a second activity must not start the scanner again; the flag in
        // PreferenceStore records that it was started.
        main.pause().resume();
        main.pause().resume();
        open(MainActivity.class, null);
        int scanners = 0;
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; )
            if (started.getComponent().getClassName().equals(AppFileScannerService.class.getName())) scanners++;
        assertEquals(1, scanners);
        assertTrue(PreferenceStore.getInstance(app()).isFileServiceStarted());
    }

    /**
     * Builds a saying notification whose title, text and date all come from the sync id; it is
     * package-private so HikmetliSozlerTest can reuse it.
     */
    static Bildirimler notify(int syncID, String status) {
        Bildirimler b = new Bildirimler();
        b.setSyncID(syncID);
        b.setNotifyTitle("Başlık " + syncID);
        b.setNotifyDesc("Metin " + syncID);
        b.setNotifyType("hikmetlisozler");
        b.setNotifyStatus(status);
        b.setNotifyDate(syncID);
        return b;
    }
}
