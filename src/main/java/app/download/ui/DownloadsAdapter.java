/*
 * Shows downloads still in progress as RecyclerView rows with a progress bar, a status subtitle,
 * and pause, resume, retry and cancel buttons chosen by status. Button clicks and delete
 * confirmations are forwarded to the LongValueCallback controller by fetch ID, and those paths do
 * not change the list themselves. Status and progress updates arrive through onValuesChanged. It
 * edits the matching Dosyalar in place and redraws its row, or drops the row when the download is
 * removed or finished and reports completion to the controller. The progressText and errorMessage
 * fields are scratch state shared by binding, updates and the text helpers.
 */
package app.download.ui;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import com.daimajia.numberprogressbar.NumberProgressBar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.LongValueCallback;
import app.settings.RangeCallback;
import errors.DownloadErrorMessages;

import java.util.List;
import java.util.Locale;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.DownloadViewHolder> implements RangeCallback {
    private List<Dosyalar> items;
    private Context context;
    /**
     * Last text built by updateProgressText; it is returned unchanged when the status is not
     * running.
     */
    private String progressText;
    /**
     * Set during binding and on error updates; statusText reads it for the "Hata: " label, so it
     * reflects whichever item set it last.
     */
    private String errorMessage;
    /**
     * Most recent delete confirmation, kept so a completion update can dismiss it.
     */
    private AlertDialog deleteDialog;
    private final LongValueCallback controller;

    public DownloadsAdapter(@NonNull LongValueCallback controller, Context context, List<Dosyalar> items){
        this.controller = controller;
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_continues_item, parent, false);
        return new DownloadViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        Dosyalar download = items.get(position);
        // Set data to the views
        holder.titleView.setText(download.getDownloadTitle());
        // Must run before statusText below, which reads errorMessage to build this row's error
        // label.
        errorMessage = DownloadErrorMessages.getErrorMessage(context, download.getError());

        // Only running rows get the byte-count progress text. A file size of 0 or less is passed
        // as -1, so updateProgressText falls back to the bare "indiriliyor..." label.
        if (download.getDownloadStatus() == DownloadManager.STATUS_RUNNING) {
            holder.subtitleView.setText(updateProgressText(DownloadManager.STATUS_RUNNING, download.getProgress(), download.getFileSize() > 0 ? download.getFileSize() : -1));
        } else {
            holder.subtitleView.setText(statusText(download.getDownloadStatus()));
        }
        holder.progressBar.setProgress(download.getProgress());

        if (position % 2 == 0) {
            holder.itemView.setBackgroundResource(R.drawable.video_item_selector);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.video_item_alternate);
        }

        bindClickListeners(holder, position);
        
        // Buttons follow the status: done hides all four, running or queued shows pause, paused
        // shows resume, and error shows retry. Any other status leaves the buttons as they were.
        switch (download.getDownloadStatus()) {
            case DownloadManager.STATUS_DONE:
                holder.hideAllButtons();
                break;
            case DownloadManager.STATUS_RUNNING: // Downloading
            case DownloadManager.STATUS_QUEUED: // Preparing
                holder.showPauseButton();
                break;
            case DownloadManager.STATUS_PAUSED:
                holder.showResumeButton();
                break;
            case DownloadManager.STATUS_ERROR:
                holder.showRetryButton();
                break;
        }
    }
    
    /**
     * Status is read once here, so clicks act on the status from the last bind; onValuesChanged
     * calls notifyItemChanged, which rebinds the row and refreshes this snapshot.
     */
    private void bindClickListeners(DownloadViewHolder holder, int position) {
        Dosyalar download = items.get(position);
        int status = download.getDownloadStatus();
        
        Context ctx = holder.itemView.getContext();
        
        // Both pause and resume buttons act on the captured status: paused resumes, running or
        // queued pauses, and any other status is ignored.
        holder.pauseButton.setOnClickListener(v -> onPrimaryClick(status, download, v));
        holder.resumeButton.setOnClickListener(v -> onSecondaryClick(status, download, v));
        holder.cancelButton.setOnClickListener(v -> showDeleteDialog(ctx, download, v));
        holder.itemView.setOnLongClickListener(v -> confirmDeleteOnLongPress(ctx, download, v));
        holder.retryButton.setOnClickListener(v -> retryDownload(download, v));
    }

    private void onPrimaryClick(int status, Dosyalar download, View v) {
        if (status == DownloadManager.STATUS_PAUSED) {
            // paused
            controller.resumeDownload(download.getFetchID());
        } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_QUEUED) {
            // downloading or preparing
            controller.pauseDownload(download.getFetchID());
        }
    }

    private void onSecondaryClick(int status, Dosyalar download, View v) {
        if (status == DownloadManager.STATUS_PAUSED) {
            // paused
            controller.resumeDownload(download.getFetchID());
        } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_QUEUED) {
            // downloading or preparing
            controller.pauseDownload(download.getFetchID());
        }
    }

    /**
     * Stores the dialog in deleteDialog, replacing any earlier one, so a completion update can
     * close it. Confirming only asks the controller to remove the download; the row is dropped
     * only if onValuesChanged later receives STATUS_REMOVED for it.
     */
    private void showDeleteDialog(Context context, Dosyalar download, View v) {
        deleteDialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.delete_title, download.getDownloadTitle()))
                .setPositiveButton(R.string.delete, (dialog, which) -> removeDownload(download, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shows the same dialog as the cancel button and returns true so the long press is consumed.
     */
    private boolean confirmDeleteOnLongPress(Context context, Dosyalar download, View v) {
        deleteDialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.delete_title, download.getDownloadTitle()))
                .setPositiveButton(R.string.delete, (dialog, which) -> removeDownloadConfirmed(download, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    private void removeDownload(Dosyalar download, DialogInterface dialog, int which) {
        controller.removeDownload(download.getFetchID());
    }

    private void removeDownloadConfirmed(Dosyalar download, DialogInterface dialog, int which) {
        controller.removeDownload(download.getFetchID());
    }

    /**
     * Only asks the controller; the row changes when the new status arrives through
     * onValuesChanged.
     */
    private void retryDownload(Dosyalar download, View v) {
        controller.retryDownload(download.getFetchID());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A distinct view type per position means a recycled holder is only rebound at the same
     * position number it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // Called when a download's status or progress changes.
    @Override
    public void onValuesChanged(final long fetchId, int downloadStatus, int progress,
                                long writtenBytes, long fileSize, int error) {
        // Updates for fetch IDs not in the list are ignored.
        Dosyalar download = findByFetchId(fetchId);
        if (download != null) {
            int position = indexOfFetchId(fetchId);

            // For a found item the ID check always holds, so this branch runs for every status
            // except STATUS_REMOVED, including STATUS_DONE, which is then removed further down.
            if (fetchId == download.getFetchID() && downloadStatus != DownloadManager.STATUS_REMOVED) {
                download.setDownloadStatus(downloadStatus);
                download.setProgress(progress);
                download.setError(error);
                download.setFileSize((int) fileSize);
                notifyItemChanged(position);

                // The returned text is discarded here; the call only refreshes progressText, and
                // the subtitle itself comes from the rebind queued by notifyItemChanged.
                updateProgressText(downloadStatus, progress, fileSize);
            }
            else {
                // A STATUS_REMOVED update drops the row; the checks below then do not match, since
                // they need STATUS_DONE or STATUS_ERROR.
                items.remove(position);
                notifyItemRemoved(position);
            }

            // A finished download is first updated and notified above, then removed here and
            // reported through onDownloadCompleted. Any open delete dialog is dismissed, whichever
            // row it was opened for.
            if (fetchId == download.getFetchID() && downloadStatus == DownloadManager.STATUS_DONE) {
                items.remove(position);
                notifyItemRemoved(position);

                controller.onDownloadCompleted(download.getFetchID());
                if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
                }
            }

            // Refreshes errorMessage for the error label; the rebind queued above also sets it
            // from the item's stored error.
            if (download.getFetchID() == fetchId && downloadStatus == DownloadManager.STATUS_ERROR) {
                errorMessage = DownloadErrorMessages.getErrorMessage(context, error);
            }
        }
    }

    // Builds the subtitle shown while downloading
    private String updateProgressText(int downloadStatus, int progress, long totalBytes) {
        // For any status other than running, the previous progressText is returned unchanged, and
        // it is null before the first running update.
        if (downloadStatus == DownloadManager.STATUS_RUNNING) {
            // Byte counts appear only when progress is above 0 and the size is known: progress 40
            // with 2,500,000 bytes gives "indiriliyor... 1.0 / 2.5 MB", while progress 0 gives
            // just "indiriliyor...".
            if (progress > 0 && totalBytes != -1) {
                progressText = "indiriliyor... " + formatProgress(progress, totalBytes);
            }
            else {
                progressText = "indiriliyor...";
            }
        }
        return progressText;
    }


    /**
     * Maps a status code to a Turkish label; the error label appends errorMessage as last set, and
     * unlisted codes get the generic unknown-error label.
     */
    private String statusText(int downloadStatus) {
        switch (downloadStatus) {
            case DownloadManager.STATUS_QUEUED:
                return  "İndirmeye hazırlanıyor..";
            case DownloadManager.STATUS_RUNNING:
                return "İndiriliyor...";
            case DownloadManager.STATUS_PAUSED:
                return "Duraklatıldı";
            case DownloadManager.STATUS_DONE:
                return "İndirme işlemi tamamlandı";
            case DownloadManager.STATUS_ERROR:
                return "Hata: " + errorMessage;
            case DownloadManager.STATUS_REMOVED:
                return "Silindi";
            case -900:
                return "Sırada değil";
            default:
                return "Bilinmeyen bir hata oluştu";
        }
    }

    /**
     * Derives the downloaded bytes from the percentage and scales both values by decimal units:
     * 1,000,000 and above in MB, 1,000 and above in Kb, otherwise raw bytes. For example, progress
     * 50 of 4,000 bytes gives 2,000 and "2.0 / 4.0 Kb", and progress 50 of 800 gives "400 / 800".
     */
    private static String formatProgress(int progress, long totalBytes) {
        String totalProgressText;
        // The product is a long because totalBytes is long. Multiplying before dividing keeps
        // precision, and integer division truncates, so progress 33 of 10 bytes gives 3.
        long downloadedBytes = progress * totalBytes / 100;
        if (totalBytes >= 1000000) {
            // Locale.ENGLISH fixes the decimal separator as "." whatever the device locale.
            String downloadProgressMB = String.format(Locale.ENGLISH, "%.1f", (float) downloadedBytes / 1000000);
            String totalProgressMB = String.format(Locale.ENGLISH, "%.1f", (float) totalBytes / 1000000);
            totalProgressText = downloadProgressMB + " / " + totalProgressMB + " MB";
        }
        else if (totalBytes >= 1000) {
            String downloadProgressKB = String.format(Locale.ENGLISH, "%.1f", (float) downloadedBytes / 1000);
            String totalProgressKB = String.format(Locale.ENGLISH, "%.1f", (float) totalBytes / 1000);
            totalProgressText = downloadProgressKB  + " / " + totalProgressKB + " Kb";
        } else {
            totalProgressText = downloadedBytes + " / " + totalBytes;
        }
        return totalProgressText;
    }
    @Nullable
    private Dosyalar findByFetchId(long fetchId) {
        for (Dosyalar d : items) {
            if (d.getFetchID() == fetchId) return d;
        }
        return null;
    }

    /**
     * Same linear search as findByFetchId but returns the index, or -1 if absent. onValuesChanged
     * calls it only after findByFetchId found a match, so there it is a valid index.
     */
    private int indexOfFetchId(long fetchId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFetchID() == fetchId) return i;
        }
        return -1;
    }

    /**
     * Each show method makes exactly one of pause, resume and retry visible; only hideAllButtons
     * touches cancelButton.
     */
    static class DownloadViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final NumberProgressBar progressBar;
        final ImageButton pauseButton;
        final ImageButton resumeButton;
        final ImageButton retryButton;
        final ImageButton cancelButton;
        DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.download_item_title);
            subtitleView = itemView.findViewById(R.id.download_item_subtitle);
            progressBar = itemView.findViewById(R.id.download_continues_progressbar);
            pauseButton = itemView.findViewById(R.id.downloadPauseBtn);
            resumeButton = itemView.findViewById(R.id.downloadResumeBtn);
            retryButton = itemView.findViewById(R.id.downloadRetryBtn);
            cancelButton = itemView.findViewById(R.id.downloadCancelBtn);
        }

        void hideAllButtons() {
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        void showPauseButton() {
            pauseButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }

        void showResumeButton() {
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        }

        void showRetryButton() {
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }
}
