/*
 * Shows notifications as rows of title, date with an optional description, and a new-item icon. It
 * replaces all its rows whenever a NotifyListener callback delivers a loaded list.
 */
package adapters;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.settings2.AppUtils;
import ui.NotifyListener;

/** The notification list; "new" notifications show the new icon. */
public class NotificationAdapter extends ArrayAdapter<Bildirimler> implements NotifyListener {

    private final int resource;

    public NotificationAdapter(Context context, int resource, List<Bildirimler> items) {
        // The items are copied, so clear and addAll in updateItems never change the caller's list.
        super(context, resource, items == null ? new ArrayList<Bildirimler>() : new ArrayList<>(items));
        this.resource = resource;
    }

    public void updateItems(List<Bildirimler> items) {
        // With automatic notices off, clearing and refilling refresh the list only once; a null
        // list leaves it empty.
        setNotifyOnChange(false);
        clear();
        if (items != null) {
            addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onNotificationsLoaded(List<Bildirimler> notifications) {
        updateItems(notifications);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Bildirimler notify = getItem(position);
        if (notify != null) {
            TextView title = view.findViewById(R.id.item_title);
            TextView subtitle = view.findViewById(R.id.item_subtitle);
            ImageView newIcon = view.findViewById(R.id.item_new_icon);
            title.setText(notify.getNotifyTitle());
            // The subtitle is the formatted date alone, or the date, " | " and the description
            // when the description is not blank.
            String details = AppUtils.formatDate(notify.getNotifyDate());
            if (!AppUtils.isBlank(notify.getNotifyDesc())) {
                details += " | " + notify.getNotifyDesc();
            }
            subtitle.setText(details);
            // Only the exact status "new" shows the icon; any other value, null included, hides
            // it.
            newIcon.setVisibility("new".equals(notify.getNotifyStatus()) ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
