package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Playlist;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;

import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;
import stubs.ContentServer;

import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.assertWhole;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.row;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.serve;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.settle;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.storage;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.url;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.video;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadFromListsTest extends AppTest {

    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void serverAndStorage() throws Exception {
        storage(sd.getRoot());
        server = serve(null);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        DownloadsScreenTest.stop(server);
    }

    @Test
    public void altinOgutlerDownloadsTheSelectedOgutler() throws Exception {
        video(101, "ogut", "Sabrın Meyvesi");
        video(102, "ogut", "Kalbin Temizliği");
        video(103, "ogut", "Tevazu");
        AltinOgutlerActivity screen = open(AltinOgutlerActivity.class, null);
        download(screen, R.id.ogutlerListView, 0, 2); // newest first: Tevazu, Kalbin Temizliği, Sabrın Meyvesi

        assertEquals("İndirme listesine başarıyla eklendi.", message());
        waitFor(() -> "downloaded".equals(db().findVideo(103).getDownload())
                && "downloaded".equals(db().findVideo(101).getDownload()));
        assertWhole(file(103), 103, 16384);
        assertWhole(file(101), 101, 20480);
        assertEquals(2, db().getCompletedDownloads(903).size());
        assertEquals("", db().findVideo(102).getDownload());

        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DownloadsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void playlistDownloadsTheSelectedItems() throws Exception {
        like(video(201, "hakyolcusunundusturlari", "Birinci Bölüm"), 2);
        like(video(101, "ogut", "Sabrın Meyvesi"), 1);
        PlaylistActivity screen = open(PlaylistActivity.class, null);
        download(screen, R.id.playList, 0);

        assertEquals("İndirme listesine başarıyla eklendi.", message());
        waitFor(() -> "downloaded".equals(db().findVideo(201).getDownload()));
        assertWhole(file(201), 201, 40960);
        assertEquals(1, db().getCompletedDownloads(903).size());
    }

    @Test
    public void noDownloadWithoutNetworkOrAllowedMobileData() throws Exception {
        video(101, "ogut", "Sabrın Meyvesi");
        AltinOgutlerActivity screen = open(AltinOgutlerActivity.class, null);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("İnternete Bağlı Değilsiniz", title());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        PreferenceStore.getInstance(app()).setUsageMobileNet(false);
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("Hücresel Veri Kullanımı Kapalı", title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(db().getContinuingDownloads(903).isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("İndirme listesine başarıyla eklendi.", message());
        waitFor(() -> "downloaded".equals(db().findVideo(101).getDownload()));
    }

    @Test
    public void freeSpaceMustExceedTheSelectedSizes() throws Exception {
        video(101, "ogut", "Sabrın Meyvesi"); // 20480 bytes: five blocks of 4 KB
        AltinOgutlerActivity screen = open(AltinOgutlerActivity.class, null);
        ShadowStatFs.registerStats(sd.getRoot(), 100, 5, 5);
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("Yetersiz Depolama Alanı", title());
        assertEquals("", db().findVideo(101).getDownload());
        assertNull(db().findFile(url(101)));

        ShadowStatFs.registerStats(sd.getRoot(), 100, 6, 6);
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("İndirme listesine başarıyla eklendi.", message());
        waitFor(() -> "downloaded".equals(db().findVideo(101).getDownload()));
    }

    @Test
    public void aCompleteFileIsKeptAndAShortOneFetchedAgain() throws Exception {
        File whole = row(video(101, "ogut", "Sabrın Meyvesi"), 903, 1);
        long kept = whole.lastModified();
        File cut = row(video(102, "ogut", "Kalbin Temizliği"), 903, 2);
        try (RandomAccessFile out = new RandomAccessFile(cut, "rw")) {
            out.setLength(1000);
        }
        AltinOgutlerActivity screen = open(AltinOgutlerActivity.class, null);
        download(screen, R.id.ogutlerListView, 0, 1);

        waitFor(() -> db().findFile(url(102)).getDownloadStatus() == 903
                && "downloaded".equals(db().findVideo(102).getDownload()));
        assertWhole(cut, 102, 24576);
        assertEquals(2 * 1024 * 1024, whole.length());
        assertEquals(kept, whole.lastModified());
        assertEquals(2, db().getCompletedDownloads(903).size());
    }

    private static void like(air.com.meviza.AbdulkadirGeylani.models.Videolar video, int date) {
        Playlist liked = new Playlist();
        liked.setContentID(video.getSyncID());
        liked.setRateDate(date);
        db().addPlaylist(liked);
    }

    /** Long-press selection of the rows, then the download item of the selection's action bar. */
    private static void download(AppCompatActivity screen, int listId, int... positions) {
        ListView list = screen.findViewById(listId);
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        settle(); // the selection's action bar slides in
        View item = menuItem(screen.getWindow().getDecorView(), R.id.download_start_action);
        tap(screen, item);
    }

    private static View menuItem(View view, int id) {
        if (view instanceof ActionMenuItemView && view.isShown()
                && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static File file(int syncID) {
        return new File(db().findFile(db().findVideo(syncID).getSunucu2()).getDownloadFilePath());
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(100);
    }
}
