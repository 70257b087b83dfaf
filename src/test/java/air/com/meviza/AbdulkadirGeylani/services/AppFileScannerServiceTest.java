/*
 * Checks that the file scanner service marks a stored video as downloaded only when its media file
 * is on disk at the stored size, adding a status 903 row that points at that file. Videos whose
 * file is short or missing keep an empty download field and get no row.
 */
package air.com.meviza.AbdulkadirGeylani.services;

import air.com.meviza.AbdulkadirGeylani.DownloadTest;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.app.Service;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AppFileScannerServiceTest extends DownloadTest {

    @Test
    public void marksTheWholeFilesOnDiskAsDownloaded() throws Exception {
        // These lengths equal the sizes video() stores for 101 and 201, 20480 and 40960, so both
        // count as whole.
        File ogut = onDisk(video(101, "ogut", "Sabrın Meyvesi"), 20480);
        onDisk(video(102, "ogut", "Kalbin Temizliği"), 1000); // cut short
        File audio = onDisk(video(201, "hakyolcusunundusturlari", "Birinci Bölüm"), 40960);
        video(103, "ogut", "Tevazu"); // not on disk

        // waitFor sleeps and idles in 25 ms steps, up to 10 s, until the service has stopped
        // itself, which is taken as the end of the scan.
        Service service = Robolectric.buildService(AppFileScannerService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertDownloaded(101, ogut);
        assertDownloaded(201, audio);
        for (int syncID : new int[]{102, 103}) {
            // An empty download field and no file row mean the scanner left these videos as they
            // were.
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
    }
}
