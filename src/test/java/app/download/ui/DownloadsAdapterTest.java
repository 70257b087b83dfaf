package app.download.ui;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.settings.LongValueCallback;
import errors.DownloadErrorMessages;

import static org.junit.Assert.assertEquals;

public class DownloadsAdapterTest extends AppTest {

    private final List<String> calls = new ArrayList<>();
    private final LongValueCallback controller = new LongValueCallback() {
        public void setMinimum(long id) { calls.add("remove " + id); }
        public void setMaximum(long id) { calls.add("pause " + id); }
        public void setOffset(long id) { calls.add("finished " + id); }
        public void setDuration(long id) { calls.add("resume " + id); }
        public void setTimestamp(long id) { calls.add("retry " + id); }
    };

    @Test
    public void statusTextsAndTheButtonOfEachStatus() {
        DownloadsAdapter adapter = new DownloadsAdapter(controller, app(),
                rows(row(1, 900, 0), row(2, 902, 0), row(3, 904, DownloadErrorMessages.ERROR_HTTP),
                        row(4, 904, DownloadErrorMessages.ERROR_NETWORK)));
        assertRow(adapter, 0, "İndirmeye hazırlanıyor..", R.id.downloadPauseBtn, "pause 1");
        assertRow(adapter, 1, "Duraklatıldı", R.id.downloadResumeBtn, "resume 2");
        assertRow(adapter, 2, "Hata: Sunucu dosyayı göndermedi. Daha sonra tekrar deneyin.", R.id.downloadRetryBtn, "retry 3");
        assertRow(adapter, 3, "Hata: İnternet bağlantısı kesildi. Bağlantınızı kontrol edip tekrar deneyin.",
                R.id.downloadRetryBtn, "retry 4");
    }

    @Test
    public void progressTextsInMegabytesKilobytesAndBytes() {
        DownloadsAdapter adapter = new DownloadsAdapter(controller, app(), rows(row(7, 901, 0)));
        assertEquals("indiriliyor... 1.0 / 2.0 MB", progress(adapter, 50, 2_000_000));
        assertEquals("indiriliyor... 1.0 / 4.0 Kb", progress(adapter, 25, 4_000));
        assertEquals("indiriliyor... 400 / 800", progress(adapter, 50, 800));
        assertEquals("indiriliyor...", progress(adapter, 0, 800));
        assertEquals("indiriliyor...", progress(adapter, 40, -1));
    }

    @Test
    public void finishedAndRemovedRowsLeaveTheList() {
        DownloadsAdapter adapter = new DownloadsAdapter(controller, app(), rows(row(1, 901, 0), row(2, 901, 0)));
        adapter.onValuesChanged(1, 903, 100, 500, 500, 0);
        assertEquals(1, adapter.getItemCount());
        assertEquals(List.of("finished 1"), calls);
        adapter.onValuesChanged(2, 905, 10, 50, 500, 0);
        assertEquals(0, adapter.getItemCount());
        assertEquals(List.of("finished 1"), calls);
    }

    private String progress(DownloadsAdapter adapter, int percent, long total) {
        adapter.onValuesChanged(7, 901, percent, percent * total / 100, total, 0);
        return subtitle(bind(adapter, 0));
    }

    private void assertRow(DownloadsAdapter adapter, int position, String subtitle, int buttonId, String call) {
        View row = bind(adapter, position);
        assertEquals(subtitle, subtitle(row));
        for (int id : new int[]{R.id.downloadPauseBtn, R.id.downloadResumeBtn, R.id.downloadRetryBtn}) {
            assertEquals(id == buttonId ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
        }
        calls.clear();
        row.findViewById(buttonId).performClick();
        assertEquals(List.of(call), calls);
    }

    private static View bind(DownloadsAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app()), adapter.getItemViewType(position));
        adapter.bindViewHolder((DownloadsAdapter.DownloadViewHolder) holder, position);
        return holder.itemView;
    }

    private static String subtitle(View row) {
        return ((TextView) row.findViewById(R.id.download_item_subtitle)).getText().toString();
    }

    private static List<Dosyalar> rows(Dosyalar... rows) {
        return new ArrayList<>(List.of(rows));
    }

    private static Dosyalar row(long fetchID, int status, int error) {
        Dosyalar row = new Dosyalar();
        row.setFetchID(fetchID);
        row.setDownloadTitle("İndirme " + fetchID);
        row.setDownloadStatus(status);
        row.setError(error);
        return row;
    }
}
