package app.settings2;

import air.com.meviza.AbdulkadirGeylani.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StorageAndFormatTest extends AppTest {

    @Test
    public void basePathAndFilePathPerType() {
        PreferenceStore.getInstance(app()).setAppLocation("/sdcard/x");
        assertEquals("/sdcard/x/meviza/", StorageUtils.getBasePath(app()));
        PreferenceStore.getInstance(app()).setAppLocation("/sdcard/x/");
        assertEquals("/sdcard/x/meviza/", StorageUtils.getBasePath(app()));

        String url = "http://www.content-host.example/media/ogut-12.mp4";
        assertEquals("/sdcard/x/meviza/altinogutler/ogut-12.mp4", StorageUtils.getFilePathForUrl(url, "ogut", app()));
        assertEquals("/sdcard/x/meviza/cilaulhatir/ogut-12.mp4", StorageUtils.getFilePathForUrl(url, "cilaulhatir", app()));
        assertEquals("defaultPath", StorageUtils.getFilePathForUrl(url, "bilinmeyen", app()));

        PreferenceStore.getInstance(app()).setAppLocation(null);
        assertNull(StorageUtils.getBasePath(app()));
    }

    @Test
    public void serviceUrlsSizesDurationsDates() {
        assertEquals("http://www.bookservice.example/appservices/ogutlerMobileJS/", AppUtils.getServiceUrl("altinogutler"));
        assertEquals("empty", AppUtils.getServiceUrl("sohbetler"));

        assertEquals("0", AppUtils.formatFileSize(0));
        assertEquals("512 B", AppUtils.formatFileSize(512));
        assertEquals("1.5 kB", AppUtils.formatFileSize(1536));
        assertEquals("3 MB", AppUtils.formatFileSize(3 * 1024 * 1024));

        assertEquals("01:05", AppUtils.formatDuration(65_000));
        assertEquals("1:02:03", AppUtils.formatDuration(3_723_000));

        assertEquals("14.11.2023", AppUtils.formatDate(1_699_963_200)); // noon UTC
    }
}
