/*
 * Lists the downloads that are not yet finished and keeps that list in step with DownloadManager
 * events. onCreateView reads the rows from AppDatabase and registers the fragment as a listener.
 * onResume registers it again, and onDestroyView unregisters it and clears the views, so any event
 * that still arrives is dropped by the recyclerView null check. An event for a listed row is
 * applied by the adapter in place, while an unlisted download that is still active causes a full
 * reload. Row buttons are forwarded to the manager, and when the manager refuses an action because
 * of the status, the list is reread from the database.
 */
package fragments;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import air.com.meviza.AbdulkadirGeylani.exceptions.InvalidStatusException;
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

import app.download.ui.DownloadsAdapter;
import app.settings.LongValueCallback;
import app.settings.RangeCallback;

import callbacks.HostActivityCallback;

import data.AppDatabase;

import logging.AppLogger;

import java.util.List;

/**
 * The running, queued, paused and failed downloads. Listens to the DownloadManager and hands the
 * row buttons (pause, resume, retry, remove) to it.
 */
public class ContinuingDownloadsFragment extends Fragment implements LongValueCallback, RangeCallback {

    private DownloadManager downloadManager;
    private AppDatabase database;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private DownloadsAdapter adapter;
    /**
     * The list that the current adapter shows; loadItems replaces this list and the adapter
     * together.
     */
    private List<Dosyalar> items;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads_list, container, false);
        database = AppDatabase.getInstance(requireContext());
        downloadManager = DownloadManager.getInstance(requireContext());
        recyclerView = view.findViewById(R.id.downloadsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        emptyView = view.findViewById(R.id.downloadsEmptyView);
        emptyView.setText(R.string.downloads_empty_continuing);
        loadItems();
        downloadManager.addListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen's release() may have dropped this listener meanwhile.
        downloadManager.addListener(this);
    }

    @Override
    public void onDestroyView() {
        downloadManager.removeListener(this);
        recyclerView = null;
        emptyView = null;
        super.onDestroyView();
    }

    private void loadItems() {
        items = database.getContinuingDownloads(DownloadManager.STATUS_DONE);
        for (Dosyalar item : items) {
            if (item.getFileSize() > 0) {
                // Recomputes the percentage from the byte counts. The 100L makes the product a
                // long, so large files cannot overflow an int before the division: 512 bytes
                // written of 2048 gives 25. Rows whose size is 0 or less keep their stored
                // progress and avoid a division by zero.
                item.setProgress((int) (100L * item.getWrittenBytes() / item.getFileSize()));
            }
        }
        // A new adapter is built on every reload, so the adapter always works on the same list
        // object as items.
        adapter = new DownloadsAdapter(this, requireContext(), items);
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // Shows the empty text when items is empty and hides it otherwise; the null check
            // covers calls made after onDestroyView.
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Linear search of the current rows by fetch ID; it decides whether an event can be applied in
     * place or needs a reload.
     */
    private boolean isListed(long fetchID) {
        for (Dosyalar item : items) {
            if (item.getFetchID() == fetchID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the fragment is detached or the activity does not implement the callback,
     * so every caller checks for null.
     */
    private HostActivityCallback host() {
        return getActivity() instanceof HostActivityCallback ? (HostActivityCallback) getActivity() : null;
    }

    @Override
    public void onValuesChanged(long fetchID, int status, int progress, long writtenBytes, long fileSize, int error) {
        // Events can still come after onDestroyView has cleared the views; they are ignored then.
        if (recyclerView == null) {
            return;
        }
        boolean listed = isListed(fetchID);
        if (listed) {
            adapter.onValuesChanged(fetchID, status, progress, writtenBytes, fileSize, error);
        } else if (status != DownloadManager.STATUS_DONE && status != DownloadManager.STATUS_REMOVED) {
            loadItems();
        }
        updateEmptyView();
        // Only these statuses are passed on to the host; plain progress changes are not.
        if (status == DownloadManager.STATUS_QUEUED || status == DownloadManager.STATUS_ERROR || status == DownloadManager.STATUS_REMOVED) {
            HostActivityCallback host = host();
            if (host != null) {
                host.onDownloadsChanged();
            }
        }
    }

    /** Pause. */
    @Override
    public void pauseDownload(long fetchID) {
        try {
            downloadManager.pause(fetchID);
        } catch (InvalidStatusException e) {
            // The row showed a status that the manager no longer has, so the list is reread to
            // show the real state.
            AppLogger.debug("pause: not running " + fetchID);
            loadItems();
        }
    }

    /** Resume. */
    @Override
    public void resumeDownload(long fetchID) {
        try {
            downloadManager.resume(fetchID);
        } catch (InvalidStatusException e) {
            // Same recovery as pause: the list is reloaded so the row matches the stored status.
            AppLogger.debug("resume: not paused " + fetchID);
            loadItems();
        }
    }

    /** Remove. */
    @Override
    public void removeDownload(long fetchID) {
        downloadManager.remove(fetchID);
    }

    /** Retry. */
    @Override
    public void retryDownload(long fetchID) {
        try {
            downloadManager.retry(fetchID);
        } catch (InvalidStatusException e) {
            // Same recovery as pause: the list is reloaded so the row matches the stored status.
            AppLogger.debug("retry: not failed " + fetchID);
            loadItems();
        }
    }

    /** Finished: the completed list and the badges change. */
    @Override
    public void onDownloadCompleted(long fetchID) {
        // The empty view is updated here, and the host is asked to refresh both the completed list
        // and the counts.
        updateEmptyView();
        HostActivityCallback host = host();
        if (host != null) {
            host.refreshCompleted();
            host.onDownloadsChanged();
        }
    }
}
