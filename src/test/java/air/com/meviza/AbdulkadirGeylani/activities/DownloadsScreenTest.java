package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.bottombar.BottomBarTab;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;
import data.AppDatabase;
import downloads.DownloadRequest;
import stubs.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DownloadsScreenTest extends AppTest {

    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    @Before
    public void freshStorage() throws Exception {
        storage(sd.getRoot());
    }

    @Test
    public void tabsShowTheListsWithBadgesAndTheSettings() throws Exception {
        row(video(101, "ogut", "Sabrın Meyvesi"), 902, 1);
        row(video(102, "ogut", "Kalbin Temizliği"), 904, 2);
        row(video(201, "hakyolcusunundusturlari", "Birinci Bölüm"), 903, 3);
        DownloadsActivity screen = open(DownloadsActivity.class, null);
        assertEquals(2, badge(screen, R.id.tab_downloading));
        assertEquals(1, badge(screen, R.id.tab_downloaded));
        assertEquals(List.of("Sabrın Meyvesi", "Kalbin Temizliği"), texts(rows(screen, "Devam"), R.id.download_item_title));

        tap(screen, screen.findViewById(R.id.tab_downloaded));
        assertEquals(List.of("Birinci Bölüm"), texts(rows(screen, "Tamam"), R.id.download_completed_item_title));

        tap(screen, screen.findViewById(R.id.tab_download_settings));
        View settings = shown(screen, "Ayar").getView();
        assertEquals(sd.getRoot().getPath(), text(settings, R.id.downloadSettingsLocation));
        assertTrue(text(settings, R.id.downloadSettingsSpace).startsWith("Boş alan: "));
        assertEquals("İndirilenlerin kullandığı alan: 2 MB", text(settings, R.id.downloadSettingsUsed));
        SwitchCompat mobileData = settings.findViewById(R.id.downloadSettingsMobileData);
        assertTrue(mobileData.isChecked());
        settings.scrollTo(0, settings.getBottom()); // the switch is below the fold of a small screen
        idle(100);
        tap(screen, mobileData);
        assertFalse(PreferenceStore.getInstance(app()).isUsageMobileNet());
    }

    @Test
    public void fromPushShowsTheDoneRowsWhichOpenTheirPlayerOrAreDeleted() throws Exception {
        File audio = row(video(201, "hakyolcusunundusturlari", "Birinci Bölüm"), 903, 2);
        row(video(101, "ogut", "Sabrın Meyvesi"), 903, 1);
        DownloadsActivity screen = open(DownloadsActivity.class,
                new Intent(app(), DownloadsActivity.class).putExtra("fromPush", true));
        List<View> rows = rows(screen, "Tamam");
        assertEquals(List.of("Birinci Bölüm", "Sabrın Meyvesi"), texts(rows, R.id.download_completed_item_title));

        tap(screen, rows.get(0));
        Intent player = nextStarted();
        assertEquals(AudioPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(201, ((Videolar) player.getSerializableExtra("audioContent")).getSyncID());
        tap(screen, rows.get(1));
        player = nextStarted();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(101, ((Videolar) player.getSerializableExtra("videoContent")).getSyncID());

        tap(screen, rows.get(0).findViewById(R.id.downloadDeleteBtn));
        confirm();
        assertEquals(List.of("Sabrın Meyvesi"), texts(rows(screen, "Tamam"), R.id.download_completed_item_title));
        assertFalse(audio.exists());
        assertNull(db().findFile(url(201)));
        assertEquals("", db().findVideo(201).getDownload());
        assertEquals(1, badge(screen, R.id.tab_downloaded));
    }

    @Test
    public void runningRowsPauseResumeCancelAndRetry() throws Exception {
        Path data = sd.newFile("content.txt").toPath();
        Files.write(data, List.of("video|102|ogut|2|24576|03:05|ogut-102.mp4|Kalbin Temizliği|",
                "video|104|ogut|4|1073741824|04:20|ogut-104.mp4|Şükür|1 GB: it runs until the test stops it"));
        ContentServer server = serve(data);
        try {
            row(video(102, "ogut", "Kalbin Temizliği"), 904, 1);
            DownloadsActivity screen = open(DownloadsActivity.class, null);
            Videolar big = video(104, "ogut", "Şükür");
            File part = new File(StorageUtils.getFilePathForUrl(big.getSunucu2(), "ogut", app()));
            DownloadManager.getInstance(app()).enqueue(List.of(new DownloadRequest(big.getSunucu2(), part.getPath(),
                    big.getSef_baslik(), 104, big.getBaslik(), "ogut", 5, app())));
            waitFor(() -> subtitle(screen, 1).matches("indiriliyor\\.\\.\\. [0-9.]+ / 1073\\.7 MB"));
            assertEquals(2, badge(screen, R.id.tab_downloading));

            tap(screen, button(screen, 1, R.id.downloadPauseBtn));
            waitFor(() -> subtitle(screen, 1).equals("Duraklatıldı"));
            long written = part.length();
            assertTrue(written > 0 && written < 1073741824);
            Thread.sleep(200);
            assertEquals(written, part.length());

            tap(screen, button(screen, 1, R.id.downloadResumeBtn));
            waitFor(() -> part.length() > written && subtitle(screen, 1).startsWith("indiriliyor..."));

            tap(screen, button(screen, 1, R.id.downloadCancelBtn));
            confirm();
            waitFor(() -> !part.exists());
            assertNull(db().findFile(big.getSunucu2()));
            assertEquals(List.of("Kalbin Temizliği"), texts(rows(screen, "Devam"), R.id.download_item_title));

            tap(screen, button(screen, 0, R.id.downloadRetryBtn));
            waitFor(() -> db().getContinuingDownloads(903).isEmpty());
            assertEquals(List.of(), rows(screen, "Devam"));
            assertEquals(0, badge(screen, R.id.tab_downloading));
            assertEquals(1, badge(screen, R.id.tab_downloaded));
            assertWhole(new File(db().findFile(url(102)).getDownloadFilePath()), 102, 24576);
            tap(screen, screen.findViewById(R.id.tab_downloaded));
            assertEquals(List.of("Kalbin Temizliği"), texts(rows(screen, "Tamam"), R.id.download_completed_item_title));
        } finally {
            stop(server);
        }
    }

    private static RecyclerView.ViewHolder holder(AppCompatActivity screen, int position) {
        RecyclerView list = shown(screen, "Devam").getView().findViewById(R.id.downloadsRecyclerView);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String subtitle(AppCompatActivity screen, int position) {
        RecyclerView.ViewHolder holder = holder(screen, position);
        return holder == null ? "" : text(holder.itemView, R.id.download_item_subtitle);
    }

    private static View button(AppCompatActivity screen, int position, int id) {
        settle(); // the row's change animation ends: the old row would take the tap
        View button = holder(screen, position).itemView.findViewById(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    // ---- shared by the download tests ----

    /** The content server stand-in on a free port, reached through the JVM's proxy settings. */
    public static ContentServer serve(Path data) throws Exception {
        ContentServer server = data == null ? ContentServer.start(0) : ContentServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void stop(ContentServer server) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    /** Lets the downloads run on their threads and the main looper take their reports, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The file is the server's media file of the item, byte for byte. */
    public static void assertWhole(File file, int syncID, int size) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(size, bytes.length);
        for (int i = 0; i < size; i++) {
            assertEquals(ContentServer.mediaByte(syncID, i), bytes[i]);
        }
    }

    /** A fresh database, preferences and download manager (they are singletons), the media root in the folder. */
    public static void storage(File root) throws Exception {
        for (Class<?> type : new Class<?>[]{AppDatabase.class, PreferenceStore.class, DownloadManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PreferenceStore.getInstance(app()).setAppLocation(root.getPath());
        ShadowStatFs.registerStats(root, 1_000_000, 500_000, 500_000); // 4 KB blocks: 2 GB free
    }

    public static String url(int syncID) {
        return "http://www.content-host.example/media/" + (syncID < 200 ? "ogut-" : "hakyolcusu-") + syncID
                + (syncID < 200 ? ".mp4" : ".mp3");
    }

    /** A stored video with the file name and size the content server has for it. */
    public static Videolar video(int syncID, String tur, String baslik) {
        Videolar video = new Videolar();
        video.setSyncID(syncID);
        video.setTur(tur);
        video.setBaslik(baslik);
        video.setSef_baslik("sef-" + syncID);
        video.setSunucu2(url(syncID));
        video.setFileSize(syncID == 101 ? 20480 : syncID == 102 ? 24576 : syncID == 201 ? 40960 : 16384);
        video.setTarih(syncID);
        video.setSure("02:10");
        video.setStatus("old");
        db().saveVideo(video);
        return video;
    }

    /** The video's download row in that status; a finished one has its file (a 2 MB file when the size says 0). */
    public static File row(Videolar video, int status, int date) throws Exception {
        File file = new File(StorageUtils.getFilePathForUrl(video.getSunucu2(), video.getTur(), app()));
        Dosyalar row = new Dosyalar();
        row.setDownloadURL(video.getSunucu2());
        row.setDownloadFilePath(file.getPath());
        row.setContentID(video.getSyncID());
        row.setDownloadTitle(video.getBaslik());
        row.setDownloadType(video.getTur());
        row.setDownloadDate(date);
        row.setDownloadStatus(status);
        row.setFileSize(status == 903 ? 2 * 1024 * 1024 : video.getFileSize());
        db().saveFile(row);
        if (status == 903) {
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(row.getFileSize());
            }
            video.setDownload("downloaded");
            db().updateVideo(video);
        }
        return file;
    }

    public static int badge(Activity screen, int tabId) throws Exception {
        Field count = BottomBarTab.class.getDeclaredField("badgeCount");
        count.setAccessible(true);
        return count.getInt(screen.findViewById(tabId));
    }

    /** The tab's fragment, which must be the one on screen. */
    public static Fragment shown(AppCompatActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", fragment != null && fragment.isVisible());
        return fragment;
    }

    /** Lets 1.5 s pass in frame steps, so animations run to their end (one long idle is one frame). */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            idle(50);
        }
    }

    public static List<View> rows(AppCompatActivity screen, String tag) {
        settle();
        RecyclerView list = shown(screen, tag).getView().findViewById(R.id.downloadsRecyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(text(row, id));
        }
        return texts;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog on screen. */
    public static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }
}
