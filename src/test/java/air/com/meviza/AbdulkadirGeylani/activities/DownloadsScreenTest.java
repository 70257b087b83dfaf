/*
 * Drives the downloads screen and its three bottom tabs. Done rows open the matching player and
 * can be deleted; running rows can be paused, resumed, cancelled and retried; the settings tab
 * shows the storage location and usage and toggles mobile data. Most rows come from the row
 * helper, and one real download is queued on DownloadManager against served content. Fragments are
 * found by the tags "Tamam" for done rows, "Devam" for running ones and "Ayar" for settings, and
 * badge counts are read from a private field of each tab.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.DownloadTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.bottombar.BottomBarTab;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;
import downloads.DownloadRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DownloadsScreenTest extends DownloadTest {

    @Test
    public void fromPushOnTheDoneRowsThenTheOtherTabsWithBadges() throws Exception {
        // Status 904 makes a running row and 903 a done one. Among the done rows, 201 (third
        // argument 2) is listed above 101 (third argument 1).
        row(video(102, "ogut", "Kalbin Temizliği"), 904, 3);
        File audio = row(video(201, "hakyolcusunundusturlari", "Birinci Bölüm"), 903, 2);
        row(video(101, "ogut", "Sabrın Meyvesi"), 903, 1);
        // With the fromPush extra the screen opens on the done tab, which titles asserts is
        // visible.
        DownloadsActivity screen = open(DownloadsActivity.class,
                new Intent(app(), DownloadsActivity.class).putExtra("fromPush", true));
        assertEquals(1, badge(screen, R.id.tab_downloading));
        assertEquals(2, badge(screen, R.id.tab_downloaded));
        assertEquals(List.of("Birinci Bölüm", "Sabrın Meyvesi"), titles(screen, "Tamam"));

        List<View> rows = rows(screen, "Tamam");
        // The audio chapter opens the audio player and the video opens the video player, each
        // getting the video under its own extra key.
        tap(screen, rows.get(0));
        Intent player = nextStarted();
        assertEquals(AudioPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(201, ((Videolar) player.getSerializableExtra("audioContent")).getSyncID());
        tap(screen, rows.get(1));
        player = nextStarted();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(101, ((Videolar) player.getSerializableExtra("videoContent")).getSyncID());

        // Deleting after the confirm dialog removes the file, its file row and the video's
        // download flag, and the done badge drops from 2 to 1.
        tap(screen, rows.get(0).findViewById(R.id.downloadDeleteBtn));
        confirm();
        assertEquals(List.of("Sabrın Meyvesi"), titles(screen, "Tamam"));
        assertFalse(audio.exists());
        assertNull(db().findFile(url(201)));
        assertEquals("", db().findVideo(201).getDownload());
        assertEquals(1, badge(screen, R.id.tab_downloaded));

        tap(screen, screen.findViewById(R.id.tab_downloading));
        assertEquals(List.of("Kalbin Temizliği"), titles(screen, "Devam"));

        tap(screen, screen.findViewById(R.id.tab_download_settings));
        View settings = shown(screen, "Ayar").getView();
        assertEquals(sd.getRoot().getPath(), text(settings, R.id.downloadSettingsLocation));
        assertTrue(text(settings, R.id.downloadSettingsSpace).startsWith("Boş alan: "));
        assertEquals("İndirilenlerin kullandığı alan: 2 MB", text(settings, R.id.downloadSettingsUsed));
        SwitchCompat mobileData = settings.findViewById(R.id.downloadSettingsMobileData);
        assertTrue(mobileData.isChecked());
        settings.scrollTo(0, settings.getBottom()); // the switch is below the fold of a small screen
        tap(screen, mobileData);
        assertFalse(PreferenceStore.getInstance(app()).isUsageMobileNet());
    }

    @Test
    public void runningRowsPauseResumeCancelAndRetry() throws Exception {
        Path data = sd.newFile("content.txt").toPath();
        // Each served line is pipe-separated. The second describes a 1073741824-byte file, large
        // enough that its download is still running whenever the test looks.
        Files.write(data, List.of("video|102|ogut|2|24576|03:05|ogut-102.mp4|Kalbin Temizliği|",
                "video|104|ogut|4|1073741824|04:20|ogut-104.mp4|Şükür|1 GB: it runs until the test stops it"));
        serve(data);
        row(video(102, "ogut", "Kalbin Temizliği"), 904, 1);
        DownloadsActivity screen = open(DownloadsActivity.class, null);
        Videolar big = video(104, "ogut", "Şükür");
        File part = new File(StorageUtils.getFilePathForUrl(big.getSunucu2(), "ogut", app()));
        // Queued directly on the manager, so this row joins the running list at position 1, after
        // the 904 row.
        DownloadManager.getInstance(app()).enqueue(List.of(new DownloadRequest(big.getSunucu2(), part.getPath(),
                "sukur", 104, big.getBaslik(), "ogut", 5, app())));
        // 1073741824 bytes divided by 1,000,000 is 1073.7, so the subtitle's MB are decimal; the
        // pattern allows any downloaded amount before the slash.
        waitFor(() -> subtitle(screen, 1).matches("indiriliyor\\.\\.\\. [0-9.]+ / 1073\\.7 MB"));
        assertEquals(2, badge(screen, R.id.tab_downloading));

        tap(screen, button(screen, 1, R.id.downloadPauseBtn));
        waitFor(() -> subtitle(screen, 1).equals("Duraklatıldı"));
        // The length after pausing must be the same 200 ms later, which shows that writing
        // stopped.
        long written = part.length();
        assertTrue(written > 0 && written < 1073741824);
        Thread.sleep(200);
        assertEquals(written, part.length());

        tap(screen, button(screen, 1, R.id.downloadResumeBtn));
        waitFor(() -> part.length() > written && subtitle(screen, 1).startsWith("indiriliyor..."));

        tap(screen, button(screen, 1, R.id.downloadCancelBtn));
        confirm();
        // Cancelling deletes the partial file and its file row, leaving the 904 row alone in the
        // list.
        waitFor(() -> !part.exists());
        assertNull(db().findFile(big.getSunucu2()));
        assertEquals(List.of("Kalbin Temizliği"), titles(screen, "Devam"));

        // Retrying the 904 row downloads it from the served content until no continuing row is
        // left.
        tap(screen, button(screen, 0, R.id.downloadRetryBtn));
        waitFor(() -> db().getContinuingDownloads(903).isEmpty());
        assertEquals(List.of(), titles(screen, "Devam"));
        assertEquals(0, badge(screen, R.id.tab_downloading));
        assertEquals(1, badge(screen, R.id.tab_downloaded));
        assertWhole(new File(db().findFile(url(102)).getDownloadFilePath()), 102, 24576);
    }

    private static RecyclerView.ViewHolder holder(AppCompatActivity screen, int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out yet; subtitle
        // turns that into an empty string, so waits keep polling.
        return ((RecyclerView) shown(screen, "Devam").getView().findViewById(R.id.downloadsRecyclerView))
                .findViewHolderForAdapterPosition(position);
    }

    private static String subtitle(AppCompatActivity screen, int position) {
        RecyclerView.ViewHolder holder = holder(screen, position);
        return holder == null ? "" : text(holder.itemView, R.id.download_item_subtitle);
    }

    private static View button(AppCompatActivity screen, int position, int id) {
        settle(); // the row's change animation ends: the old row would take the tap
        View button = holder(screen, position).itemView.findViewById(id);
        // A hidden button would still take performClick, so its visibility is checked first.
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    private static int badge(Activity screen, int tabId) throws Exception {
        // badgeCount is private to BottomBarTab and is read by reflection, so renaming that field
        // breaks these tests.
        Field count = BottomBarTab.class.getDeclaredField("badgeCount");
        count.setAccessible(true);
        return count.getInt(screen.findViewById(tabId));
    }

    private static Fragment shown(AppCompatActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag in the message when the fragment is missing or hidden.
        assertTrue(tag + " shown", fragment != null && fragment.isVisible());
        return fragment;
    }

    private static List<View> rows(AppCompatActivity screen, String tag) {
        // Only attached children are collected, so rows scrolled out of view are not returned.
        settle();
        RecyclerView list = shown(screen, tag).getView().findViewById(R.id.downloadsRecyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(AppCompatActivity screen, String tag) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(screen, tag)) {
            // Rows in the done list use a different title view from rows in the running list.
            titles.add(text(row, tag.equals("Tamam") ? R.id.download_completed_item_title : R.id.download_item_title));
        }
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // The cast assumes the latest dialog is an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }
}
