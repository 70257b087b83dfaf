/*
 * Exercises the app's network jobs under Robolectric. Each test seeds the database through db(),
 * opens a screen, and starts a job by a simulated pull, a menu item, a tap, a push intent or a
 * direct task run. It then polls with waitFor until the background work settles and checks the
 * shown rows, dialogs, started intents and stored records. Before each test a ContentServer is
 * started and the JVM's http proxy properties point at its port, so the app's plain http requests
 * reach it; after each test they are cleared again. ShadowAlertDialog.reset is called wherever a
 * later check must not see an earlier dialog.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.Kitaplar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.settings2.StorageUtils;
import app.sync.OgutNotifyCheckTask;
import data.AppDatabase;
import stubs.ContentServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the content host and the book service, against the stand-in of stubs/. */
@Config(qualifiers = "w360dp-h1000dp")
public class ServerSyncTest extends AppTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed in, so the port actually used is read back from server.port() rather
        // than assumed.
        server = ContentServer.start(0);
        // http.proxyHost and http.proxyPort apply to http URLs of any host, so the content-host
        // addresses the app uses go to the local server; https requests are not covered by these
        // two properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
    }

    @After
    public void stopServer() throws Exception {
        // The properties are cleared before the server stops, so a later test in the same JVM does
        // not send its requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    @Config(qualifiers = "w600dp-h1000dp") // room for the search button
    public void altinOgutlerRefreshShowsTheNewOgutlerAndKeepsTheListOnAnErrorAnswer() {
        // The two stored öğütler are both old; the expected rows put 102 (date 1700000200) above
        // 101 (1700000100), newest first.
        db().saveVideo(video(101, "ogut", 1700000100, "Sabrın Meyvesi", "old"));
        db().saveVideo(video(102, "ogut", 1700000200, "Kalbin Temizliği", "old"));
        AltinOgutlerActivity screen = open(AltinOgutlerActivity.class, null);
        ListView list = screen.findViewById(R.id.ogutlerListView);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);

        // A 500 answer must end the check quietly: the spinner stops, the progress dialog is not
        // showing, and the two rows stay as they were, with none marked new.
        server.failWith(500);
        pull(screen, swipe);
        waitFor("the failed check", () -> !swipe.isRefreshing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Kalbin Temizliği", "Sabrın Meyvesi"), rows(list, R.id.sohbet_item_title, R.id.bildirim_new_icon));
        // The search view is opened and a query is typed and then cleared before the refresh, so
        // the later search on "tevazu" shows that filtering runs over the refreshed rows rather
        // than the ones present when searching began.
        tap(screen, screen.findViewById(R.id.menuSearch));
        EditText query = screen.findViewById(androidx.appcompat.R.id.search_src_text);
        query.setText("s"); // a search before the refresh
        query.setText("");

        // Here the server answers normally, so the menu refresh shows its progress dialog until
        // the new öğütler are stored.
        server.failWith(0);
        shadowOf(screen).clickMenuItem(R.id.meviza_refresh);
        waitFor("the refresh", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Three new rows, each marked new with " *", sit above the two old ones.
        assertEquals(Arrays.asList("Sadakat *", "Şükür *", "Tevazu *", "Kalbin Temizliği", "Sabrın Meyvesi"),
                rows(list, R.id.sohbet_item_title, R.id.bildirim_new_icon));
        query.setText("tevazu"); // searches the refreshed list
        waitFor("the search", () -> list.getCount() == 1);
        // The stored record for 105 takes its media address from the server's answer.
        assertEquals("http://www.content-host.example/media/ogut-105.mp4", db().findVideo(105).getSunucu2());
    }

    @Test
    public void notificationsRefreshAddsTheServersNewNotifications() {
        db().saveNotify(notification(2001, "altinogutler", 105, 1700100100, "Yeni öğüt: Sadakat", "old"));
        db().saveNotify(notification(2003, "youtube", 0, 1700100300, "Yeni video", "old"));
        NotificationsActivity screen = open(NotificationsActivity.class, null);
        ListView list = screen.findViewById(R.id.notifiysListView);

        pull(screen, screen.findViewById(R.id.swipe_notify_container));
        // Four rows means the two stored notifications plus the two the server adds.
        waitFor("the notifications", () -> list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Duyuru *", "Yeni video", "Hikmetli Söz *", "Yeni öğüt: Sadakat"),
                rows(list, R.id.item_title, R.id.item_new_icon));
        // Only the two added notifications are unread, since both seeded ones were saved as "old".
        assertEquals(2, db().getUnreadNotifyCount());
    }

    @Test
    public void thirtyListedNotificationsLoadTheOlderOnes() {
        // Ids 1904 to 1933 give exactly 30 stored notifications; with that many listed, the screen
        // fetches older ones without any pull.
        for (int id = 1904; id < 1934; id++) {
            db().saveNotify(notification(id, "genelbildirimler", 0, 1695000000 + id, "Duyuru " + id, "old"));
        }
        NotificationsActivity screen = open(NotificationsActivity.class, null);
        ListView list = screen.findViewById(R.id.notifiysListView);

        // 33 rows means the 30 stored plus three older ones from the server.
        waitFor("the older notifications", () -> list.getAdapter().getCount() == 33);
        List<Bildirimler> stored = db().getAllNotifications();
        // The older ones follow the seeded 30 in the stored order, so index 30 is the first of
        // them and index 32, the last, has syncID 1901.
        assertEquals("Eski duyuru", stored.get(30).getNotifyTitle());
        assertEquals(1901, stored.get(32).getSyncID());
    }

    @Test
    public void ogutPushWhoseVideoIsNotStoredIsFetchedAndPlayed() {
        db().saveVideo(video(101, "ogut", 1700000100, "Sabrın Meyvesi", "old"));
        Bildirimler push = notification(2001, "altinogutler", 105, 1700100100, "Yeni öğüt: Sadakat", "new");
        db().saveNotify(push);
        // The extras mirror a push: fromPush, the type, and the Bildirimler itself as
        // notifyContent; its content 105 is not stored, since only 101 is, so MainActivity must
        // fetch it before playing.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("fromPush", true)
                .putExtra("notifyType", "altinogutler").putExtra("notifyContent", push);
        open(MainActivity.class, intent);

        Intent player = waitForStart(VideoPlayer.class);
        assertEquals(105, ((Videolar) player.getSerializableExtra("videoContent")).getSyncID());
        assertEquals("Sadakat", db().findVideo(105).getBaslik());
        // Once the fetched video plays, the notification's status changes from "new" to "old".
        assertEquals("old", db().getAllNotifications().get(0).getNotifyStatus());
    }

    @Test
    public void tappedOgutNotificationWhoseVideoIsNotStoredIsFetchedAndPlayed() {
        db().saveVideo(video(101, "ogut", 1700000100, "Sabrın Meyvesi", "old"));
        db().saveNotify(notification(2001, "altinogutler", 105, 1700100100, "Yeni öğüt: Sadakat", "new"));
        NotificationsActivity screen = open(NotificationsActivity.class, null);
        ListView list = screen.findViewById(R.id.notifiysListView);

        // The only notification is the first child row; its content 105 is likewise missing from
        // the database.
        tap(screen, list.getChildAt(0));
        Intent player = waitForStart(VideoPlayer.class);
        assertEquals(105, ((Videolar) player.getSerializableExtra("videoContent")).getSyncID());
        assertEquals("old", db().getAllNotifications().get(0).getNotifyStatus());
    }

    @Test
    public void audioNotificationWhoseContentIsNotStoredIsLookedUpUnderItsType() {
        // Content 555 of type sohbetler is not stored, so both the push path and the tapped row
        // must look it up.
        Bildirimler push = notification(2005, "sohbetler", 555, 1700100500, "Yeni sohbet", "new");
        db().saveNotify(push);
        open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("fromPush", true)
                .putExtra("notifyType", "sohbetler").putExtra("notifyContent", push));
        assertLookupEnded();
        NotificationsActivity screen = open(NotificationsActivity.class, null);
        tap(screen, ((ListView) screen.findViewById(R.id.notifiysListView)).getChildAt(0));
        assertLookupEnded();
    }

    /** The type has no service address here, so the lookup ends in its connection error, not a failure to open. */
    private static void assertLookupEnded() {
        // ProgressDialog is itself an AlertDialog, so the lookup's progress dialog would satisfy a
        // plain null check; the wait goes on until a different alert replaces it.
        waitFor("the lookup", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Bağlantı Hatası", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Clearing the shadow makes the second call wait for a fresh dialog instead of passing at
        // once on the first one.
        ShadowAlertDialog.reset();
    }

    @Test
    public void ogutLookupWhoseVideoIsStoredMeanwhilePlaysItAndMarksTheNotificationOld() {
        for (int id = 101; id <= 105; id++) {
            // With 101 to 105 already stored, the task finds 105 locally, so no fetch is needed
            // before the player starts.
            db().saveVideo(video(id, "ogut", 1700000000 + id, "Öğüt " + id, "old")); // the server has nothing newer
        }
        Bildirimler ogut = notification(2001, "altinogutler", 105, 1700100100, "Yeni öğüt: Sadakat", "new");
        db().saveNotify(ogut);
        NotificationsActivity screen = open(NotificationsActivity.class, null);
        // The task is run directly with the screen as its listener, testing it apart from the tap
        // that normally starts it; listener must be set before execute.
        OgutNotifyCheckTask task = new OgutNotifyCheckTask(screen, db());
        task.listener = screen;
        task.execute(ogut);
        Intent player = waitForStart(VideoPlayer.class);
        assertEquals(105, ((Videolar) player.getSerializableExtra("videoContent")).getSyncID());
        assertEquals("old", db().getAllNotifications().get(0).getNotifyStatus());
    }

    @Test
    public void bookRefreshAddsTheNewChaptersFromTheBookService() {
        // The chapter's tur equals the kitapAdi of book(), which is how it counts as a chapter of
        // that book.
        db().saveVideo(video(201, "hakyolcusunundusturlari", 1700000100, "Birinci Bölüm", "old"));
        KitapDetay screen = open(KitapDetay.class, new Intent(app(), KitapDetay.class).putExtra("bookContent", book()));
        ListView list = screen.findViewById(R.id.kitapBolumListView);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.kitapSwipeContainer);

        pull(screen, swipe);
        waitFor("the refresh", () -> !swipe.isRefreshing());
        // The stored chapter stays old and the two from the book service are marked new.
        assertEquals(Arrays.asList("Birinci Bölüm", "İkinci Bölüm *", "Üçüncü Bölüm *"),
                rows(list, R.id.sohbet_item_title, R.id.bildirim_new_icon));
    }

    @Test
    public void hikmetliSozImageIsFetchedAndKept() throws IOException {
        Bildirimler saying = notification(2002, "hikmetlisozler", 0, 1700100200, "Hikmetli Söz", "new");
        saying.setNotifyImageURL("http://www.content-host.example/images/hikmet-2002.png");
        db().saveNotify(saying);
        HikmetliSozlerActivity screen = open(HikmetliSozlerActivity.class,
                new Intent(app(), HikmetliSozlerActivity.class).putExtra("bildirimContent", saying));

        // The progress view goes away when the load ends, whether it succeeded or not, so the
        // image's visibility and drawable are checked afterwards.
        waitFor("the image", () -> screen.findViewById(R.id.hikmetImageProgress).getVisibility() == View.GONE);
        ImageView image = screen.findViewById(R.id.hikmetImageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The kept file is named after the notification's syncID and the URL's last path segment:
        // 2002 + "_" + "hikmet-2002.png".
        File kept = StorageUtils.getHikmetFile(app(), "2002_hikmet-2002.png");
        byte[] png = Files.readAllBytes(kept.toPath());
        // The first four bytes must be those of a PNG signature, so the file holds the downloaded
        // image bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // Showing the saying also marks its notification old.
        assertEquals("old", db().getAllNotifications().get(0).getNotifyStatus());
    }

    @Test
    public void offlineEachJobShowsItsDialogOrKeepsItsList() {
        // Both a stopped server and a disconnected active network are set up, so code that checks
        // ConnectivityManager and code that simply tries to connect both meet the offline case.
        server.stop(); // nothing answers: no network
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        db().saveVideo(video(101, "ogut", 1700000100, "Sabrın Meyvesi", "old"));
        db().saveVideo(video(201, "hakyolcusunundusturlari", 1700000100, "Birinci Bölüm", "old"));
        Bildirimler ogut = notification(2001, "altinogutler", 105, 1700100100, "Yeni öğüt: Sadakat", "new");
        // Thirty stored notifications would normally trigger loading older ones; with the öğüt
        // added there are 31.
        for (int id = 1904; id < 1934; id++) {
            db().saveNotify(notification(id, "genelbildirimler", 0, 1695000000 + id, "Duyuru " + id, "old"));
        }
        db().saveNotify(ogut);

        AltinOgutlerActivity ogutler = open(AltinOgutlerActivity.class, null);
        SwipeRefreshLayout swipe = ogutler.findViewById(R.id.swipe_container);
        pull(ogutler, swipe);
        // A fixed idle is used instead of waitFor, since nothing is expected to change.
        idle(1000);
        assertFalse(swipe.isRefreshing());
        assertEquals(Arrays.asList("Sabrın Meyvesi"), rows(ogutler.findViewById(R.id.ogutlerListView),
                R.id.sohbet_item_title, R.id.bildirim_new_icon));
        // The öğüt refresh fails silently: no dialog of any kind was shown.
        assertNull(ShadowDialog.getLatestDialog());

        NotificationsActivity notifications = open(NotificationsActivity.class, null);
        ListView list = notifications.findViewById(R.id.notifiysListView);
        tap(notifications, list.getChildAt(0)); // before the refresh tooltip shows and takes the first touch
        assertRetryDialog();
        pull(notifications, notifications.findViewById(R.id.swipe_notify_container));
        idle(1000);
        assertEquals(31, list.getAdapter().getCount()); // neither synced nor loaded more

        // Cleared so the next assertRetryDialog waits for the dialog MainActivity shows, not the
        // one just dismissed.
        ShadowAlertDialog.reset();
        open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("fromPush", true)
                .putExtra("notifyType", "altinogutler").putExtra("notifyContent", ogut));
        assertRetryDialog();

        KitapDetay kitap = open(KitapDetay.class, new Intent(app(), KitapDetay.class).putExtra("bookContent", book()));
        SwipeRefreshLayout bookSwipe = kitap.findViewById(R.id.kitapSwipeContainer);
        pull(kitap, bookSwipe);
        // The book refresh stops its spinner at once and shows a toast instead of a dialog.
        assertFalse(bookSwipe.isRefreshing());
        assertEquals("İnternete bağlı değilsiniz.", ShadowToast.getTextOfLatestToast());
        // Only the one stored chapter is listed.
        assertEquals(1, ((ListView) kitap.findViewById(R.id.kitapBolumListView)).getAdapter().getCount());

        // This saying is not saved to the database; it reaches the screen only through the intent
        // extra.
        Bildirimler saying = notification(2002, "hikmetlisozler", 0, 1700100200, "Hikmetli Söz", "new");
        saying.setNotifyImageURL("http://www.content-host.example/images/hikmet-2002.png");
        HikmetliSozlerActivity hikmet = open(HikmetliSozlerActivity.class,
                new Intent(app(), HikmetliSozlerActivity.class).putExtra("bildirimContent", saying));
        waitFor("the failed image", () -> hikmet.findViewById(R.id.hikmetImageProgress).getVisibility() == View.GONE);
        // On a failed load the image stays hidden and a toast is shown, while the title still
        // shows from the intent's notification.
        assertEquals(View.GONE, hikmet.findViewById(R.id.hikmetImageView).getVisibility());
        assertEquals("Resim yüklenemedi.", ShadowToast.getTextOfLatestToast());
        assertEquals("Hikmetli Söz", ((TextView) hikmet.findViewById(R.id.hikmetTitleView)).getText().toString());
    }

    /**
     * Waits for any alert dialog, checks it is showing with the offline title, then dismisses it
     * so it does not cover the screens opened next.
     */
    private static void assertRetryDialog() {
        waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("İnternete Bağlı Değilsiniz", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
    }

    /**
     * A finger pulling the list down from its top: the layout shows its spinner, then calls its OnRefreshListener as
     * it does when the spinner's view animation ends (Robolectric draws no frames, so that animation never ends).
     */
    private static void pull(Activity activity, SwipeRefreshLayout swipe) {
        // The touch starts at the list's horizontal middle, 20 pixels below its top in window
        // coordinates.
        int[] at = new int[2];
        swipe.getLocationInWindow(at);
        float x = at[0] + swipe.getWidth() / 2f;
        float y = at[1] + 20;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 pixels, 20 ms apart, drag the finger 600 pixels down before lifting; the
        // isRefreshing check after the lift confirms that distance started a refresh.
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y + step * 60, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x, y + 600, 0));
        assertTrue("the pull showed no spinner", swipe.isRefreshing());
        try {
            // mListener is the field in which SwipeRefreshLayout keeps its OnRefreshListener; if
            // the library renames it, pulls fail with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Gives the work the listener posted half a second to start before the caller checks
        // anything.
        idle(500);
    }

    /** Lets the looper and the app's background tasks run until done, for at most 20 seconds. */
    private static void waitFor(String what, BooleanSupplier done) {
        // The deadline is in wall-clock time, because the app's background threads run in real
        // time, not in the looper's time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round runs the looper for 100 ms and then sleeps 20 ms of real time, so
            // background threads get to finish and post their results.
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Consumes started intents one by one until one targets the given activity; intents for other
     * screens seen along the way are dropped, and the one found is returned.
     */
    private static Intent waitForStart(Class<? extends Activity> screen) {
        // A one-element array lets the lambda hand back the matching intent.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The shown rows' titles, "*" after those showing the new icon. */
    private static List<String> rows(ListView list, int titleId, int newIconId) {
        // Only laid-out children are read, so rows scrolled below the visible area are not in the
        // result.
        idle(100);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(titleId)).getText().toString();
            rows.add(row.findViewById(newIconId).getVisibility() == View.VISIBLE ? title + " *" : title);
        }
        return rows;
    }

    /**
     * Builds a video record with a fixed duration "02:00" and an empty download field; tur ties it
     * to a category such as "ogut" or a book's kitapAdi.
     */
    private static Videolar video(int syncID, String tur, int tarih, String title, String status) {
        Videolar video = new Videolar();
        video.setSyncID(syncID);
        video.setTur(tur);
        video.setTarih(tarih);
        video.setBaslik(title);
        video.setSure("02:00");
        video.setStatus(status);
        video.setDownload("");
        return video;
    }

    /**
     * Description and image URL start empty; a test that needs an image sets the URL afterwards.
     */
    private static Bildirimler notification(int syncID, String type, int content, int date, String title, String status) {
        Bildirimler notification = new Bildirimler();
        notification.setSyncID(syncID);
        notification.setNotifyType(type);
        notification.setNotifyContent(content);
        notification.setNotifyDate(date);
        notification.setNotifyTitle(title);
        notification.setNotifyDesc("");
        notification.setNotifyImageURL("");
        notification.setNotifyStatus(status);
        return notification;
    }

    /**
     * The kitapAdi "hakyolcusunundusturlari" matches the tur of the chapter videos the book tests
     * store.
     */
    private static Kitaplar book() {
        Kitaplar book = new Kitaplar();
        book.setId(1);
        book.setIsim("Hak Yolcusunun Düsturları");
        book.setKitapAdi("hakyolcusunundusturlari");
        return book;
    }
}
