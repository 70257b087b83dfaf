package errors;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;

import downloads.DownloadRequest;
import stubs.ContentServer;

import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.serve;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.stop;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.storage;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.url;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.video;
import static air.com.meviza.AbdulkadirGeylani.activities.DownloadsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DownloadErrorMessagesTest extends AppTest {

    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    @Test
    public void failedDownloadsKeepTheCodeOfTheirCauseAndItsText() throws Exception {
        storage(sd.getRoot());
        ContentServer server = serve(null);
        int port = server.port();
        try {
            assertEquals("Sunucu dosyayı göndermedi. Daha sonra tekrar deneyin.",
                    failure("http://www.content-host.example/media/yok.mp4", new File(sd.getRoot(), "yok.mp4")));
            File blocker = sd.newFile("blocker");
            assertEquals("Dosya kaydedilemedi. Kaydetme konumunu kontrol edin.",
                    failure(url(101), new File(blocker, "ogut-101.mp4")));
        } finally {
            stop(server);
        }
        System.setProperty("http.proxyHost", "127.0.0.1"); // the server's port, now closed
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            assertEquals("İnternet bağlantısı kesildi. Bağlantınızı kontrol edip tekrar deneyin.",
                    failure(url(102), new File(sd.getRoot(), "ogut-102.mp4")));
        } finally {
            stop(null);
        }
        assertEquals("İndirme sırasında bilinmeyen bir hata oluştu.", DownloadErrorMessages.getErrorMessage(app(), 0));
        assertEquals("Yeterli depolama alanı yok. Yer açıp tekrar deneyin.", DownloadErrorMessages.getErrorMessage(app(), 2));
    }

    @Test
    public void aRequestWithoutAFilePathIsRefused() throws Exception {
        storage(sd.getRoot());
        Videolar video = video(103, "ogut", "Tevazu");
        video.setDownload("downloading"); // as the lists mark it before they hand it over
        db().updateVideo(video);
        DownloadManager.getInstance(app()).enqueue(List.of(request(url(103), "defaultPath", 103)));
        assertNull(db().findFile(url(103)));
        assertEquals("", db().findVideo(103).getDownload());
    }

    /** Downloads the url to the file and gives the text of the error the failed row keeps. */
    private static String failure(String url, File file) throws Exception {
        DownloadManager.getInstance(app()).enqueue(List.of(request(url, file.getPath(), 0)));
        waitFor(() -> db().findFile(url).getDownloadStatus() == 904);
        Dosyalar row = db().findFile(url);
        return DownloadErrorMessages.getErrorMessage(app(), row.getError());
    }

    private static DownloadRequest request(String url, String path, int contentId) {
        return new DownloadRequest(url, path, "sef", contentId, "Başlık", "ogut", 1, app());
    }
}
