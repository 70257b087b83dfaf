package air.com.meviza.AbdulkadirGeylani;

import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;
import stubs.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Base of the download tests: the media root in a temporary folder with 2 GB free, the content server on demand. */
public abstract class DownloadTest extends AppTest {

    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void mediaRoot() {
        PreferenceStore.getInstance(app()).setAppLocation(sd.getRoot().getPath());
        ShadowStatFs.registerStats(sd.getRoot(), 1_000_000, 500_000, 500_000); // blocks of 4 KB
    }

    /** The content server (its data file, or stubs/content.txt for null) on a free port, reached as the proxy. */
    protected ContentServer serve(Path data) throws Exception {
        server = data == null ? ContentServer.start(0) : ContentServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Lets the downloads run on their threads and the main looper take their reports, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets 1.5 s pass in frame steps, so animations run to their end (one long idle is one frame). */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            idle(50);
        }
    }

    /** The file is the server's media file of the item, byte for byte. */
    protected static void assertWhole(File file, int syncID, int size) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(size, bytes.length);
        for (int i = 0; i < size; i++) {
            assertEquals(ContentServer.mediaByte(syncID, i), bytes[i]);
        }
    }

    protected static String url(int syncID) {
        return "http://www.content-host.example/media/" + (syncID < 200 ? "ogut-" + syncID + ".mp4" : "hakyolcusu-" + syncID + ".mp3");
    }

    /** A stored video with the file and size the content server has for it. */
    protected static Videolar video(int syncID, String tur, String baslik) {
        Videolar video = new Videolar();
        video.setSyncID(syncID);
        video.setTur(tur);
        video.setBaslik(baslik);
        video.setSunucu2(url(syncID));
        video.setFileSize(syncID == 101 ? 20480 : syncID == 102 ? 24576 : syncID == 201 ? 40960 : 16384);
        video.setTarih(syncID);
        db().saveVideo(video);
        return video;
    }

    /** The video's download row in that status; a finished one has its file, of 2 MB. */
    protected static File row(Videolar video, int status, int date) throws Exception {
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
            onDisk(video, row.getFileSize());
            video.setDownload("downloaded");
            db().updateVideo(video);
        }
        return file;
    }

    /** The video's media file where the app keeps it, of that length. */
    protected static File onDisk(Videolar video, int length) throws Exception {
        File file = new File(StorageUtils.getFilePathForUrl(video.getSunucu2(), video.getTur(), app()));
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }
}
