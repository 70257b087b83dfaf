package air.com.meviza.AbdulkadirGeylani.services;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.RandomAccessFile;

import app.settings2.StorageUtils;

import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.storage;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppFileScannerServiceTest extends AppTest {

    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    @Test
    public void marksTheWholeFilesOnDiskAsDownloaded() throws Exception {
        storage(sd.getRoot());
        File ogut = onDisk(video(101, "ogut", "Sabrın Meyvesi"), 20480);
        onDisk(video(102, "ogut", "Kalbin Temizliği"), 1000); // cut short
        File audio = onDisk(video(201, "hakyolcusunundusturlari", "Birinci Bölüm"), 40960);
        video(103, "ogut", "Tevazu"); // not on disk

        ServiceController<AppFileScannerService> service = Robolectric.buildService(AppFileScannerService.class,
                new Intent(app(), AppFileScannerService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        assertDownloaded(101, ogut);
        assertDownloaded(201, audio);
        for (int syncID : new int[]{102, 103}) {
            assertEquals("", db().findVideo(syncID).getDownload());
            assertNull(db().findFile(db().findVideo(syncID).getSunucu2()));
        }
    }

    private static void assertDownloaded(int syncID, File file) {
        Videolar video = db().findVideo(syncID);
        assertEquals("downloaded", video.getDownload());
        Dosyalar row = db().findFile(video.getSunucu2());
        assertEquals(903, row.getDownloadStatus());
        assertEquals(file.getPath(), row.getDownloadFilePath());
        assertEquals(syncID, row.getContentID());
        assertEquals(1, db().getCompletedDownloads(903).stream().filter(d -> d.getContentID() == syncID).count());
    }

    private static File onDisk(Videolar video, int length) throws Exception {
        File file = new File(StorageUtils.getFilePathForUrl(video.getSunucu2(), video.getTur(), app()));
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }
}
