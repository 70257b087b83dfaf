/*
 * Shows a list of Dualar rows and narrows it to the titles that contain a search query. The full
 * set lives in allItems, a private copy, while the adapter's own list holds only the rows on
 * screen. select derives that subset from allItems and a query, and show swaps it in with one
 * change notice. The filter records each published query so that updateData can apply it again to
 * new items.
 */
package adapters;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Dualar;

import android.content.Context;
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

/** The dua list; getFilter() keeps the items whose title contains the query. */
public class DualarAdapter extends ArrayAdapter<Dualar> {

    private static final Locale TURKISH = new Locale("tr");

    private final int resource;
    private List<Dualar> allItems;
    private CharSequence query;
    private Filter filter;

    public DualarAdapter(Context context, int resource, List<Dualar> items) {
        // The superclass gets its own empty list, so clear and addAll in show never touch allItems
        // or the caller's list.
        super(context, resource, new ArrayList<Dualar>());
        this.resource = resource;
        this.allItems = items == null ? new ArrayList<Dualar>() : new ArrayList<>(items);
        addAll(this.allItems);
    }

    /** Replaces the items; a running search stays applied. */
    public void updateData(List<Dualar> items) {
        allItems = items == null ? new ArrayList<Dualar>() : new ArrayList<>(items);
        show(select(allItems, query));
    }

    private void show(List<Dualar> items) {
        // With automatic notices off, clear and addAll do not each refresh the list; the single
        // notifyDataSetChanged below does.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * A null or blank constraint keeps every item. Otherwise both sides are lowercased by Turkish
     * rules, so "I" becomes "ı" and "İ" becomes "i". Example: " Sabah " becomes "sabah" and
     * matches the title "Sabah Duası". A null title counts as empty and matches no non-blank
     * query.
     */
    private static List<Dualar> select(List<Dualar> items, CharSequence constraint) {
        if (constraint == null || constraint.toString().trim().isEmpty()) {
            return new ArrayList<>(items);
        }
        String needle = constraint.toString().trim().toLowerCase(TURKISH);
        List<Dualar> result = new ArrayList<>();
        for (Dualar dua : items) {
            String title = dua.getBaslik() == null ? "" : dua.getBaslik().toLowerCase(TURKISH);
            if (title.contains(needle)) {
                result.add(dua);
            }
        }
        return result;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Dualar> selected = select(allItems, constraint);
                    FilterResults results = new FilterResults();
                    results.values = selected;
                    results.count = selected.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Storing the constraint here is what lets updateData keep a search applied.
                    query = constraint;
                    show((List<Dualar>) results.values);
                }
            };
        }
        return filter;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Dualar dua = getItem(position);
        if (dua != null) {
            TextView title = view.findViewById(R.id.item_title);
            TextView subtitle = view.findViewById(R.id.item_subtitle);
            ImageView newIcon = view.findViewById(R.id.item_new_icon);
            title.setText(dua.getBaslik());
            String tur = dua.getTur() == null ? "" : dua.getTur();
            // The type gets its first letter capitalised by Turkish rules, e.g. "ilahi" becomes
            // "İlahi"; a null or empty type leaves the subtitle empty.
            subtitle.setText(tur.isEmpty() ? "" : tur.substring(0, 1).toUpperCase(TURKISH) + tur.substring(1));
            newIcon.setVisibility("new".equals(dua.getStatus()) ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
