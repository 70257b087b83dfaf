/*
 * Serves a list of prebuilt page views to a ViewPager. instantiateItem attaches the view at a
 * position to the container and returns that view as the page key, isViewFromObject matches by
 * identity, and destroyItem detaches the view again. addPage appends a view and notifies the
 * pager, and setPageTextColor recolors the bookPage TextView inside one page.
 */
package app.download.ui;

import air.com.meviza.AbdulkadirGeylani.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> pages = null;

    public ViewListPagerAdapter(List<View> pages) {
        super();
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void addPage(View v) {
        // The list is held by reference and edited in place. Because getItemPosition keeps its
        // default, notification adds the new page without rebuilding existing ones.
        pages.add(v);
        notifyDataSetChanged();
    }

    public void setPageTextColor(int page, int color) {
        ((TextView)pages.get(page).findViewById(R.id.bookPage)).setTextColor(color);
    }
}
