package errors;

import air.com.meviza.AbdulkadirGeylani.DownloadTest;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;

import org.junit.Test;

import java.io.File;
import java.util.List;

import downloads.DownloadRequest;

import static org.junit.Assert.assertEquals;

public class DownloadErrorMessagesTest extends DownloadTest {

    @Test
    public void failedDownloadsKeepTheCodeOfTheirCauseAndItsText() throws Exception {
        int port = serve(null).port();
        assertEquals("Sunucu dosyayı göndermedi. Daha sonra tekrar deneyin.",
                failure("http://www.content-host.example/media/yok.mp4", new File(sd.getRoot(), "yok.mp4")));
        assertEquals("Dosya kaydedilemedi. Kaydetme konumunu kontrol edin.",
                failure(url(101), new File(sd.newFile("blocker"), "ogut-101.mp4")));
        stop();
        System.setProperty("http.proxyHost", "127.0.0.1"); // the server's port, now closed
        System.setProperty("http.proxyPort", String.valueOf(port));
        assertEquals("İnternet bağlantısı kesildi. Bağlantınızı kontrol edip tekrar deneyin.",
                failure(url(102), new File(sd.getRoot(), "ogut-102.mp4")));
    }

    /** Downloads the url to the file and gives the text of the error code its failed row keeps. */
    private static String failure(String url, File file) throws Exception {
        DownloadManager.getInstance(app()).enqueue(List.of(new DownloadRequest(url, file.getPath(), "sef", 0, "Başlık",
                "ogut", 1, app())));
        waitFor(() -> db().findFile(url).getDownloadStatus() == 904);
        return DownloadErrorMessages.getErrorMessage(app(), db().findFile(url).getError());
    }
}
