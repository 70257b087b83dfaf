/*
 * Binds single rows of the downloads adapter, built from in-memory rows, and checks each row's
 * subtitle and which of the pause, resume and retry buttons it shows. It also checks how the
 * figures passed to onValuesChanged are shown as progress. The callbacks do nothing, so only the
 * bound views are read.
 */
package app.download.ui;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.settings.LongValueCallback;
import errors.DownloadErrorMessages;

import static org.junit.Assert.assertEquals;

public class DownloadsAdapterTest extends AppTest {

    @Test
    public void statusTextsWithTheirButtons() {
        // Both status 904 rows differ only in their error code, and each code must bring its own
        // message.
        DownloadsAdapter adapter = adapter(row(1, 900, 0), row(2, 902, 0), row(3, 904, DownloadErrorMessages.ERROR_HTTP),
                row(4, 904, DownloadErrorMessages.ERROR_NETWORK));
        assertRow(bind(adapter, 0), "İndirmeye hazırlanıyor..", R.id.downloadPauseBtn);
        assertRow(bind(adapter, 1), "Duraklatıldı", R.id.downloadResumeBtn);
        assertRow(bind(adapter, 2), "Hata: Sunucu dosyayı göndermedi. Daha sonra tekrar deneyin.", R.id.downloadRetryBtn);
        assertRow(bind(adapter, 3), "Hata: İnternet bağlantısı kesildi. Bağlantınızı kontrol edip tekrar deneyin.",
                R.id.downloadRetryBtn);
    }

    @Test
    public void progressTextsInMegabytesKilobytesAndBytes() {
        DownloadsAdapter adapter = adapter(row(7, 901, 0), row(8, 901, 0));
        // 50 percent of 2,000,000 gives 1,000,000, shown as 1.0 / 2.0 MB; 25 percent of 4,000
        // gives 1,000, shown as 1.0 / 4.0 Kb; 800 stays in plain bytes.
        assertEquals("indiriliyor... 1.0 / 2.0 MB", progress(adapter, 50, 2_000_000));
        assertEquals("indiriliyor... 1.0 / 4.0 Kb", progress(adapter, 25, 4_000));
        assertEquals("indiriliyor... 400 / 800", progress(adapter, 50, 800));
        // A zero percent or a negative total leaves the bare text with no figures.
        assertEquals("indiriliyor...", progress(adapter, 0, 800));
        assertEquals("indiriliyor...", progress(adapter, 40, -1));
        // Row 8 gets its own figures; a later update of row 7 must not change what row 8 shows.
        adapter.onValuesChanged(8, 901, 50, 400, 800, 0); // a second running download keeps its own figures
        assertEquals("indiriliyor... 1.0 / 4.0 Kb", progress(adapter, 25, 4_000));
        assertEquals("indiriliyor... 400 / 800", subtitle(bind(adapter, 1)));
    }

    private static String progress(DownloadsAdapter adapter, int percent, long total) {
        // The downloaded amount is worked out in long, because total is long: 50 * 800 / 100 gives
        // 400.
        adapter.onValuesChanged(7, 901, percent, percent * total / 100, total, 0);
        return subtitle(bind(adapter, 0));
    }

    private static void assertRow(View row, String subtitle, int buttonId) {
        assertEquals(subtitle, subtitle(row));
        for (int id : new int[]{R.id.downloadPauseBtn, R.id.downloadResumeBtn, R.id.downloadRetryBtn}) {
            // Exactly the expected button is visible and the other two are gone.
            assertEquals(id == buttonId ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
        }
    }

    private static View bind(DownloadsAdapter adapter, int position) {
        // A fresh holder is made for every bind, so nothing from an earlier bind carries over; the
        // position is passed as the view type.
        DownloadsAdapter.DownloadViewHolder holder = adapter.createViewHolder(new FrameLayout(app()), position);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String subtitle(View row) {
        return ((TextView) row.findViewById(R.id.download_item_subtitle)).getText().toString();
    }

    private static DownloadsAdapter adapter(Dosyalar... rows) {
        return new DownloadsAdapter(new LongValueCallback() {
            public void removeDownload(long id) { }
            public void pauseDownload(long id) { }
            public void onDownloadCompleted(long id) { }
            public void resumeDownload(long id) { }
            public void retryDownload(long id) { }
        }, app(), new ArrayList<>(List.of(rows)));
    }

    /**
     * Only the fetch id, status and error code are set; the rest of the row keeps its defaults.
     */
    private static Dosyalar row(long fetchID, int status, int error) {
        Dosyalar row = new Dosyalar();
        row.setFetchID(fetchID);
        row.setDownloadStatus(status);
        row.setError(error);
        return row;
    }
}
