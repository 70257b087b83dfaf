/*
 * When the view is created it reads the rows with status STATUS_DONE from AppDatabase and passes
 * that list to CompletedDownloadsAdapter, with this fragment as the LongValueCallback.
 * refreshCompleted reads the rows again and hands the new list to the adapter. Of the callback
 * methods, only removeDownload does anything; pause, resume, retry and completion are empty. The
 * empty view depends on the list the fragment holds.
 */
package app.bookchats;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.ui.CompletedDownloadsAdapter;
import app.settings.LongValueCallback;

import callbacks.HostActivityCallback;

import data.AppDatabase;

import java.util.List;

/** The finished downloads; a row opens its player, and can be deleted with its file. */
public class CompletedDownloadsFragment extends Fragment implements LongValueCallback {

    private AppDatabase database;
    private CompletedDownloadsAdapter adapter;
    private List<Dosyalar> items;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads_list, container, false);
        database = AppDatabase.getInstance(requireContext());
        RecyclerView recyclerView = view.findViewById(R.id.downloadsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        emptyView = view.findViewById(R.id.downloadsEmptyView);
        emptyView.setText(R.string.downloads_empty_completed);
        // The same list object is given to the adapter and checked by updateEmptyView.
        items = database.getCompletedDownloads(DownloadManager.STATUS_DONE);
        adapter = new CompletedDownloadsAdapter(this, requireContext(), items);
        recyclerView.setAdapter(adapter);
        updateEmptyView();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes refreshCompleted and updateEmptyView no-ops until a new view is
        // created, so neither touches the destroyed one.
        adapter = null;
        emptyView = null;
        super.onDestroyView();
    }

    /** Reads the finished downloads again. */
    public void refreshCompleted() {
        if (adapter == null) {
            return;
        }
        items = database.getCompletedDownloads(DownloadManager.STATUS_DONE);
        adapter.setItems(items);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // The empty message shows only when the held list has no rows.
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Delete: the file and its row go, the video is no longer downloaded. */
    @Override
    public void removeDownload(long fetchID) {
        // The download is removed by its fetch ID, and the host activity is told only if it
        // implements HostActivityCallback.
        DownloadManager.getInstance(requireContext()).remove(fetchID);
        updateEmptyView();
        if (getActivity() instanceof HostActivityCallback) {
            ((HostActivityCallback) getActivity()).onDownloadsChanged();
        }
    }

    @Override
    public void pauseDownload(long fetchID) {
    }

    @Override
    public void onDownloadCompleted(long fetchID) {
    }

    @Override
    public void resumeDownload(long fetchID) {
    }

    @Override
    public void retryDownload(long fetchID) {
    }
}
