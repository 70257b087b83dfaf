/*
 * Lists Videolar items in an ArrayAdapter with alternating or selected backgrounds, a subtitle of
 * duration, size, download state and a favorite heart, and a "new" icon. It keeps its own items
 * list, which getItem, getCount and getView read. The filter swaps that list for the matches,
 * while allItems keeps the unfiltered snapshot taken on first filtering. Selection is a
 * position-keyed SparseBooleanArray; setSelected, removeSelection and clearSelection change it and
 * redraw the list. setItems replaces the list and drops the snapshot, so the next filter starts
 * from the new data.
 */
package app.download.ui;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.settings2.AppUtils;
import data.AppDatabase;

public class VideoListAdapter extends ArrayAdapter<Videolar> {
    /**
     * The list currently shown; after filtering it is the filter result, not the list handed to
     * the superclass.
     */
    private List<Videolar> items;
    /**
     * Null until the first filtering and again after setItems; an empty query returns this same
     * list object, so items and allItems can then be one list.
     */
    private List<Videolar> allItems;
    /**
     * Keys are positions in the list currently shown, so a selection does not follow its item when
     * the filter changes which item sits at which position.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VideoListAdapter(Context context, int resource, List<Videolar> items) {
        super(context, resource, items);
        this.items = items;
    }

    private boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    /**
     * Replaces the array rather than clearing it, so a reference obtained earlier from
     * getSelectedItems keeps its old entries.
     */
    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Overrides the superclass lookup so positions refer to the shown, possibly filtered, list.
     */
    public Videolar getItem(int position) {
        return items.get(position);
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public int getCount() {
        return items.size();
    }

    @NonNull
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because both result paths store an ArrayList.
                items = (ArrayList<Videolar>)filterResults.values;
                notifyDataSetChanged();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<Videolar> filteredList = new ArrayList<Videolar>();
                if (allItems == null) {
                    // keep a copy of the unfiltered list on first use
                    allItems = new ArrayList<>(items);
                }
                // An empty query returns the unfiltered list,
                // otherwise only the items whose title contains the query
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = allItems.size();
                    filterResults.values = allItems;
                }
                else {
                    // Query and titles are lower-cased with the same default locale, so "Ders"
                    // matches a title containing "ders"; the match is a substring test anywhere in
                    // the title.
                    Locale locale = Locale.getDefault();
                    charSequence = charSequence.toString().toLowerCase(locale);
                    for (int i = 0; i < allItems.size(); i++) {
                        Videolar model = allItems.get(i);
                        if (model.getBaslik().toLowerCase(locale).contains(charSequence.toString()))  {
                            filteredList.add(model);
                        }
                    }
                    filterResults.count = filteredList.size();
                    filterResults.values = filteredList;
                }
                return filterResults;
            }
        };
    }

    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        TextView numberView, titleView, subtitleView;
        ImageView newIcon;

        // Inflates only when no recycled view is passed in; a reused view keeps its old background
        // until it is set below.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.sohbetler_item, parent, false);
        }

        // Even positions get the selector drawable and odd ones the alternate. A selected row
        // overrides either, so a selected position 3 shows video_item_selected.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.video_item_selector);
        }
        else {
            view.setBackgroundResource(R.drawable.video_item_alternate);
        }

        if (isSelected(position)) {
            view.setBackgroundResource(R.drawable.video_item_selected);
        }

        Videolar model = getItem(position);
        if (model != null) {
            titleView = view.findViewById(R.id.sohbet_item_title);
            subtitleView = view.findViewById(R.id.sohbet_item_subtitle);
            numberView = view.findViewById(R.id.sohbet_item_number);
            newIcon = view.findViewById(R.id.bildirim_new_icon);

            String download = model.getDownload();
            // Only "downloaded" and "downloading" produce a label; any other or null value leaves
            // it empty.
            String downloadText = "";
            if (download != null) {
                switch (model.getDownload()) {
                    case "downloaded":
                        downloadText = "indirildi";
                        break;
                    case "downloading":
                        downloadText = "indiriliyor...";
                        break;
                }
            }

            String likeState = "";
            // Queries the database for every row drawn; a failing lookup is printed and the row
            // shows no heart.
            try {
                if (AppDatabase.getInstance(getContext()).getFavorite(model.getSyncID()) != null) {
                    likeState = " | <font color=\"red\"> \u2764 </font>";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String details = model.getSure() + " | " + AppUtils.formatFileSize(model.getFileSize());

            // With a download label, the heart follows the bold label; otherwise it follows the
            // size directly.
            if (!downloadText.isEmpty()) {
                details += " | <b>" + downloadText + "</b> " + likeState;
            } else {
                details += likeState;
            }

            subtitleView.setText(AppUtils.fromHtmlCompat(details));
            titleView.setText(model.getBaslik());
            numberView.setText(String.valueOf(model.getLineNumber()));

            newIcon.setVisibility(model.getStatus().equals("new") ? View.VISIBLE : View.GONE);

        }
        return view;
    }

    /**
     * Ids are positions, so they change when filtering reorders or removes rows.
     */
    public long getItemId(int position) {
        return position;
    }


    public void removeSelection(int position) {
        selectedItems.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Stores true or false explicitly, while removeSelection deletes the key; isSelected reads
     * both false and missing as not selected.
     */
    public void setSelected(int position, boolean value) {
        selectedItems.put(position, value);
        notifyDataSetChanged();
    }

    /**
     * Resets allItems so the next filter snapshots the new list instead of the old one.
     */
    public void setItems(List<Videolar> items) {
        this.items = items;
        allItems = null;
        notifyDataSetChanged();
    }
}
