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
    private List<Videolar> items;
    private List<Videolar> filteredItems;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VideoListAdapter(Context context, int resource, List<Videolar> arraylist) {
        super(context, resource, arraylist);
        this.items = arraylist;
    }

    private boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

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
                items = (ArrayList<Videolar>)filterResults.values;
                notifyDataSetChanged();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<Videolar> FilteredArrList = new ArrayList<Videolar>();
                if (filteredItems == null) {
                    // keep a copy of the unfiltered list on first use
                    filteredItems = new ArrayList<>(items);
                }
                // An empty query returns the unfiltered list,
                // otherwise only the items whose title contains the query
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = filteredItems.size();
                    filterResults.values = filteredItems;
                }
                else {
                    Locale locale = Locale.getDefault();
                    charSequence = charSequence.toString().toLowerCase(locale);
                    for (int i = 0; i < filteredItems.size(); i++) {
                        Videolar model = filteredItems.get(i);
                        if (model.getBaslik().toLowerCase(locale).contains(charSequence.toString()))  {
                            FilteredArrList.add(model);
                        }
                    }
                    filterResults.count = FilteredArrList.size();
                    filterResults.values = FilteredArrList;
                }
                return filterResults;
            }
        };
    }

    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        TextView sohbet_numarasi, sohbet_title, sohbet_subTitle;
        ImageView bildirim_new_icon;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.sohbetler_item, parent, false);
        }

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
            sohbet_title = view.findViewById(R.id.sohbet_item_title);
            sohbet_subTitle = view.findViewById(R.id.sohbet_item_subtitle);
            sohbet_numarasi = view.findViewById(R.id.sohbet_item_number);
            bildirim_new_icon = view.findViewById(R.id.bildirim_new_icon);

            String download = model.getDownload();
            String down = "";
            if (download != null) {
                switch (model.getDownload()) {
                    case "downloaded":
                        down = "indirildi";
                        break;
                    case "downloading":
                        down = "indiriliyor...";
                        break;
                }
            }

            String likeState = "";
            try {
                if (AppDatabase.getInstance(getContext()).getFavorite(model.getSyncID()) != null) {
                    likeState = " | <font color=\"red\"> \u2764 </font>";
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            String list_item_details = model.getSure() + " | " + AppUtils.formatFileSize(model.getFileSize());

            if (!down.isEmpty()) {
                list_item_details += " | <b>" + down + "</b> " + likeState;
            } else {
                list_item_details += likeState;
            }

            sohbet_subTitle.setText(AppUtils.fromHtmlCompat(list_item_details));
            sohbet_title.setText(model.getBaslik());
            sohbet_numarasi.setText(String.valueOf(model.getLineNumber()));

            bildirim_new_icon.setVisibility(model.getStatus().equals("new") ? View.VISIBLE : View.GONE);

        }
        return view;
    }

    public long getItemId(int position) {
        return position;
    }


    public void removeSelection(int position) {
        selectedItems.delete(position);
        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean value) {
        selectedItems.put(position, value);
        notifyDataSetChanged();
    }

    public void setItems(List<Videolar> items) {
        this.items = items;
        filteredItems = null;
        notifyDataSetChanged();
    }
}
