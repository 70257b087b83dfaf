/*
 * Exercises downloading from the list screens. Rows are checked in the list, the download item of
 * the selection's action bar is tapped, and the outcome is read from the latest alert dialog and
 * from the database rows the download writes. The setup serves content and grants storage. Tests
 * that need the permission flow deny storage after the screen opens and hand the grant back
 * through granted. Waits rely on the video's download field turning to "downloaded" and on the
 * finished file's bytes.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.DownloadTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Playlist;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.settings2.PreferenceStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadFromListsTest extends DownloadTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void serverAndPermissions() throws Exception {
        // Storage is granted first, so only tests that deny it later see the permission request.
        serve(null);
        shadowOf(app()).grantPermissions(STORAGE);
    }

    @Test
    public void altinOgutlerDownloadsTheSelectedOgutler() throws Exception {
        video(101, "ogut", "Sabrın Meyvesi");
        video(102, "ogut", "Kalbin Temizliği");
        video(103, "ogut", "Tevazu");
        AltinOgutlerActivity screen = open(AltinOgutlerActivity.class, null);
        // Denied after opening, so the download tap itself has to ask, which granted then checks.
        shadowOf(app()).denyPermissions(STORAGE);
        download(screen, R.id.ogutlerListView, 0, 2); // newest first: Tevazu, Kalbin Temizliği, Sabrın Meyvesi
        granted(screen);

        // The grant alone carries the request on: no second tap is made before this dialog.
        assertEquals("İndirme listesine başarıyla eklendi.", message());
        waitFor(() -> downloaded(103) && downloaded(101));
        assertWhole(file(103), 103, 16384);
        assertWhole(file(101), 101, 20480);
        assertEquals(2, db().getCompletedDownloads(903).size());
        // The unselected middle row stays unqueued, with its download field still empty.
        assertEquals("", db().findVideo(102).getDownload());

        // The success dialog's positive button leads to the downloads screen.
        press();
        assertEquals(DownloadsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void playlistDownloadsTheSelectedItems() throws Exception {
        for (int syncID : new int[]{101, 201}) {
            Playlist liked = new Playlist();
            // Ids below 200 get one type and the rest another, so one list mixes two kinds. The
            // rate date is set to the sync id, so 201 is the later like.
            liked.setContentID(video(syncID, syncID < 200 ? "ogut" : "hakyolcusunundusturlari", "Bölüm " + syncID).getSyncID());
            liked.setRateDate(syncID);
            db().addPlaylist(liked);
        }
        PlaylistActivity screen = open(PlaylistActivity.class, null);
        shadowOf(app()).denyPermissions(STORAGE);
        download(screen, R.id.playList, 0); // the last liked first
        granted(screen);

        assertEquals("İndirme listesine başarıyla eklendi.", message());
        waitFor(() -> downloaded(201));
        assertWhole(file(201), 201, 40960);
        assertEquals(1, db().getCompletedDownloads(903).size());
    }

    @Test
    public void refusedWithoutAllowedMobileDataNetworkOrFreeSpace() throws Exception {
        video(101, "ogut", "Sabrın Meyvesi"); // 20480 bytes: five blocks of 4 KB
        AltinOgutlerActivity screen = open(AltinOgutlerActivity.class, null);
        PreferenceStore.getInstance(app()).setUsageMobileNet(false); // on the host's mobile network
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("Hücresel Veri Kullanımı Kapalı", title());
        press();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        PreferenceStore.getInstance(app()).setUsageMobileNet(true);
        // Five free 4 KB blocks are exactly the 20480-byte file, and the download is still
        // refused. Six blocks (24576 bytes) pass below, so the check wants more room than the file
        // alone.
        ShadowStatFs.registerStats(sd.getRoot(), 100, 5, 5);
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("Yetersiz Depolama Alanı", title());

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        // With no active network the no-connection dialog is shown, and neither the video's
        // download field nor a file row is written.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("İnternete Bağlı Değilsiniz", title());
        assertEquals("", db().findVideo(101).getDownload());
        assertNull(db().findFile(url(101)));

        // With network, mobile data permission and space all restored, the same row now queues.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        ShadowStatFs.registerStats(sd.getRoot(), 100, 6, 6);
        download(screen, R.id.ogutlerListView, 0);
        assertEquals("İndirme listesine başarıyla eklendi.", message());
        waitFor(() -> downloaded(101));
    }

    @Test
    public void aCompleteFileIsKeptAndAShortOneFetchedAgain() throws Exception {
        // A finished row with its whole file; its modification time shows later whether it was
        // rewritten.
        File whole = row(video(101, "ogut", "Sabrın Meyvesi"), 903, 1);
        long kept = whole.lastModified();
        row(video(102, "ogut", "Kalbin Temizliği"), 903, 2);
        // The second video's file holds only 1000 bytes, less than its full size, so it must be
        // fetched again.
        File cut = onDisk(db().findVideo(102), 1000);
        AltinOgutlerActivity screen = open(AltinOgutlerActivity.class, null);
        download(screen, R.id.ogutlerListView, 0, 1);

        // Waits also for the row's status to reach the completed value 903, not only the video's
        // flag.
        waitFor(() -> downloaded(102) && db().findFile(url(102)).getDownloadStatus() == 903);
        assertWhole(cut, 102, 24576);
        assertEquals(kept, whole.lastModified());
        assertEquals(2, db().getCompletedDownloads(903).size());
    }

    /** Long-press selection of the rows, then the download item of the selection's action bar. */
    private static void download(AppCompatActivity screen, int listId, int... positions) {
        // Checking a row is what brings up the selection's action bar; the rows are checked in the
        // order given.
        for (int position : positions) {
            ((ListView) screen.findViewById(listId)).setItemChecked(position, true);
        }
        settle(); // the action bar slides in
        tap(screen, menuItem(screen.getWindow().getDecorView()));
    }

    /** The storage permission, asked for by the download tap, given by the user. */
    private static void granted(AppCompatActivity screen) {
        // The request must name exactly the two storage permissions, in this order.
        assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(STORAGE);
        // Robolectric shows no permission dialog, so the result is handed to the activity by hand,
        // with both entries granted and request code 1.
        screen.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Depth-first search of the view tree for a shown action bar item whose id is the download
     * action. It returns the first match, or null when none is found; items hidden from view are
     * skipped by isShown.
     */
    private static View menuItem(View view) {
        if (view instanceof ActionMenuItemView && view.isShown()
                && ((ActionMenuItemView) view).getItemData().getItemId() == R.id.download_start_action) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean downloaded(int syncID) {
        // An empty download field marks a video that was never queued; "downloaded" marks a
        // finished one.
        return "downloaded".equals(db().findVideo(syncID).getDownload());
    }

    private static File file(int syncID) {
        // The file row is looked up by the video's url; if no row exists, this throws.
        return new File(db().findFile(url(syncID)).getDownloadFilePath());
    }

    private static void press() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's started activity and follow-up work run before the test reads
        // them.
        idle(100);
    }

    private static String title() {
        // Reads only the most recent alert dialog, so each check has to follow the download call
        // that showed it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
