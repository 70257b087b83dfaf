/*
 * Shows finished downloads in a RecyclerView, one numbered row each with title, date, size and a
 * bold "indirildi" label, and lets the user open or delete an entry. Binding attaches click
 * handlers that capture the row's Dosyalar object. Deletion goes through a confirmation dialog,
 * removes the row locally by fetch ID, and then asks the LongValueCallback controller to remove
 * the download. Tapping a row maps its download type to the audio or video player and loads the
 * matching Videolar record from AppDatabase before starting that activity. The caller owns the
 * list and replaces it whole through setItems.
 */
package app.download.ui;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.activities.AudioPlayer;
import air.com.meviza.AbdulkadirGeylani.activities.VideoPlayer;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.settings.LongValueCallback;
import app.settings2.AppUtils;
import data.AppDatabase;
import logging.AppLogger;

public class CompletedDownloadsAdapter extends RecyclerView.Adapter<CompletedDownloadsAdapter.CompletedViewHolder> {
    /**
     * Held by reference, not copied, so removals here also change the caller's list, and indices
     * into it shift after each removal.
     */
    private List<Dosyalar> items;
    /**
     * Used to start the player activities; FLAG_ACTIVITY_NEW_TASK is set on those intents, so this
     * context does not have to be an activity.
     */
    private Context context;
    private AppDatabase database;
    private final LongValueCallback controller;

    public CompletedDownloadsAdapter(@NonNull LongValueCallback controller, Context context, List<Dosyalar> items){
        this.controller = controller;
        this.context = context;
        // Obtained once and reused for every findVideo lookup when a row is tapped.
        database = AppDatabase.getInstance(context);
        this.items = items;
    }

    @NonNull
    @Override
    public CompletedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_completed_item, parent, false);
        return new CompletedViewHolder(itemView);
    }

    /**
     * The subtitle is built as HTML so the bold tag in the status label renders, giving text
     * shaped like "<date> | <size> | indirildi" with the last part in bold.
     */
    @Override
    public void onBindViewHolder(@NonNull CompletedViewHolder holder, int position) {
        Dosyalar download = items.get(position);
        holder.titleView.setText(download.getDownloadTitle());

        String dateText = AppUtils.formatDate(download.getDownloadDate()) + " | " + AppUtils.formatFileSize(download.getFileSize()) + " | <b>indirildi</b>";
        holder.subtitleView.setText(AppUtils.fromHtmlCompat(dateText));

        // Rows alternate backgrounds: positions 0 and 2 get the selector drawable, 1 and 3 the
        // alternate one.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundResource(R.drawable.video_item_selector);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.video_item_alternate);
        }
        
        // Shown numbers are 1-based, so position 0 displays "1".
        holder.numberView.setText(String.valueOf(position+1));

        // Listeners are reattached on every bind, so each one captures the item currently at this
        // position.
        bindClickListeners(holder, position);
    }
    
    /**
     * The Dosyalar object is captured here rather than looked up at click time, so a handler
     * always acts on the item that was bound, while position is only a snapshot that can be stale
     * after earlier removals.
     */
    private void bindClickListeners(CompletedViewHolder holder, int position) {
        Dosyalar download = items.get(position);

        Context ctx = holder.itemView.getContext();
        holder.deleteButton.setOnClickListener(v -> showDeleteDialog(ctx, download, position, v));
        holder.itemView.setOnClickListener(v -> openCompleted(download, v));
        // Long press opens the same confirmation as the delete button; returning true from
        // confirmDeleteOnLongPress consumes the press so no click follows it.
        holder.itemView.setOnLongClickListener(v -> confirmDeleteOnLongPress(ctx, download, position, v));
    }
    
    /**
     * The message formats delete_completed_title with the download title; the negative button has
     * no listener, so cancel only closes the dialog.
     */
    private void showDeleteDialog(Context context, Dosyalar download, int position, View v) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.delete_completed_title, download.getDownloadTitle()))
                .setPositiveButton(R.string.delete_completed, (dialog, which) -> removeDownload(download, position, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private boolean confirmDeleteOnLongPress(Context context, Dosyalar download, int position, View v) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.delete_completed_title, download.getDownloadTitle()))
                .setPositiveButton(R.string.delete_completed, (dialog, which) -> removeDownloadConfirmed(download, position, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }
    
    /**
     * Recomputes the index from the fetch ID instead of trusting the bound position, since
     * positions shift after earlier removals: with rows A, B, C bound at 0, 1, 2, deleting A moves
     * C to index 1 while its handler still holds 2. If the fetch ID is no longer listed,
     * indexOfFetchId gives -1, remove throws, and the catch skips both the notification and the
     * controller call.
     */
    private void removeDownload(Dosyalar download, int position, DialogInterface dialog, int which) {
        try {
            int removePosition = indexOfFetchId(download.getFetchID());
            AppLogger.debug("Positions: " + removePosition + " / Position: " + position);

            items.remove(removePosition);
            // The list is changed before notifyItemRemoved so getItemCount already matches what
            // RecyclerView expects after the notification.
            notifyItemRemoved(removePosition);

            // The controller is told only after the local row is gone; nothing it does here feeds
            // back into this list.
            controller.removeDownload(download.getFetchID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same steps as removeDownload, reached from the long-press dialog.
     */
    private void removeDownloadConfirmed(Dosyalar download, int position, DialogInterface dialog, int which) {
        try {
            int removePosition = indexOfFetchId(download.getFetchID());
            AppLogger.debug("Positions: " + removePosition + " / Position: " + position);

            items.remove(removePosition);
            notifyItemRemoved(removePosition);

            controller.removeDownload(download.getFetchID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the player by the download's type string: the twelve listed types open AudioPlayer,
     * and "geylani" or "ogut" open VideoPlayer. Any other type falls through the switch and the
     * tap does nothing.
     */
    private void openCompleted(Dosyalar download, View v) {
        switch (download.getDownloadType()) {
            case "tezkiretulevliya":
            case "cilaulhatir":
            case "ihyauulumiddin":
            case "futuhulgayb":
            case "fethurrabbani":
            case "siraculvehhac":
            case "minhaculabidin":
            case "muzekkinnufus":
            case "sirrulesrar":
            case "gunyetuttalibin":
            case "kalplerinkesfi":
            case "hakyolcusunundusturlari":
                playAudio(download);
                break;
            case "geylani":
            case "ogut":
                playVideo(download);
                break;
        }
    }

    /**
     * Looks up the Videolar record by the download's content ID and passes it as the
     * "audioContent" extra; if no record is found, the tap does nothing.
     */
    private void playAudio(Dosyalar download) {
        if (download != null) {
            Videolar video = database.findVideo(download.getContentID());
            if (video != null) {
                Intent intent = new Intent(context, AudioPlayer.class);
                intent.putExtra("audioContent", video);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same lookup as playAudio, but the record goes to VideoPlayer under "videoContent".
     */
    private void playVideo(Dosyalar download) {
        if (download != null) {
            Videolar video = database.findVideo(download.getContentID());
            if (video != null) {
                Intent intent = new Intent(context, VideoPlayer.class);
                intent.putExtra("videoContent", video);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
    
    /**
     * Linear search for the first index whose fetch ID matches, or -1 when none does; for fetch
     * IDs [7, 9, 4] and 9 it returns 1.
     */
    private int indexOfFetchId(long fetchId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFetchID() == fetchId) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each position reports a distinct view type, so a recycled holder is only rebound to a row at
     * the same position number as the one it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Replaces the backing list by reference and redraws every row; later deletions edit this new
     * list.
     */
    public void setItems(List<Dosyalar> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    
    /**
     * Caches the four row views looked up once per inflated layout.
     */
    static class CompletedViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final TextView numberView;
        final ImageButton deleteButton;
        CompletedViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.download_completed_item_title);
            subtitleView = itemView.findViewById(R.id.download_completed_item_subtitle);
            numberView = itemView.findViewById(R.id.download_completed_item_number);
            deleteButton = itemView.findViewById(R.id.downloadDeleteBtn);
        }
    }
}
