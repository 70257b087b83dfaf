/*
 * A grid that lays out ShelfBook items in three stretched columns, each a coloured cover with the
 * book's title above a thin brown shelf strip. loadData() copies the list into books, which the
 * inner adapter reads by position. A click on a cell passes that position's book id and name to
 * the BookClickListener.
 */
package air.com.meviza.AbdulkadirGeylani.shelfview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import shelf.ShelfBook;

/** A grid of books, three to a shelf row, each a plain coloured cover with its title. */
public class ShelfView extends GridView {

    public static final String BOOK_SOURCE = "plain";

    public interface BookClickListener {
        void onBookClicked(int position, String bookId, String bookName);
    }

    /**
     * Cover colours, used in turn by position.
     */
    private static final int[] COVER_COLORS = {
            Color.parseColor("#6D4C41"), Color.parseColor("#1B5E20"), Color.parseColor("#0D47A1"),
            Color.parseColor("#880E4F"), Color.parseColor("#4A148C"), Color.parseColor("#BF360C")
    };

    /**
     * The adapter and the click handler both index this list, so it changes only in loadData(),
     * which then notifies the adapter.
     */
    private final List<ShelfBook> books = new ArrayList<>();
    private final BookAdapter adapter = new BookAdapter();
    private BookClickListener listener;

    public ShelfView(Context context) {
        this(context, null);
    }

    public ShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setVerticalSpacing(dp(12));
        setHorizontalSpacing(dp(8));
        setAdapter(adapter);
        // The clicked position is also the index into books; clicks are ignored while no listener
        // is set.
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener == null) return;
            ShelfBook book = books.get(position);
            listener.onBookClicked(position, book.getBookId(), book.getBookName());
        });
    }

    public void setOnBookClicked(BookClickListener listener) {
        this.listener = listener;
    }

    /** Shows the given books; every source is drawn the same way, as plain covers. */
    public void loadData(ArrayList<ShelfBook> bookList, String source) {
        // Copied into the view's own list, so later changes to the caller's list show only after
        // another loadData(); null clears the grid.
        books.clear();
        if (bookList != null) books.addAll(bookList);
        adapter.notifyDataSetChanged();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class BookAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public ShelfBook getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids do not stay with a book across loadData() calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is a LinearLayout from createItem(), whose first child is the cover
            // TextView; only its text and colour are reset.
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) item = createItem(parent.getContext());
            TextView cover = (TextView) item.getChildAt(0);
            // Colours cycle by position: position 7 uses index 7 % 6 = 1, the second colour. Each
            // cover has its own GradientDrawable, so recolouring one cell leaves the others alone.
            cover.setText(books.get(position).getTitle());
            ((GradientDrawable) cover.getBackground()).setColor(COVER_COLORS[position % COVER_COLORS.length]);
            return item;
        }

        private LinearLayout createItem(Context context) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);

            TextView cover = new TextView(context);
            cover.setGravity(Gravity.CENTER);
            cover.setTextColor(Color.WHITE);
            cover.setTypeface(Typeface.DEFAULT_BOLD);
            cover.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            cover.setMaxLines(5);
            cover.setEllipsize(TextUtils.TruncateAt.END);
            int padding = dp(8);
            cover.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            // Radii are x,y pairs going clockwise from the top-left corner, so only the top-right
            // and bottom-right corners are rounded.
            background.setCornerRadii(new float[]{0, 0, dp(4), dp(4), dp(4), dp(4), 0, 0});
            cover.setBackground(background);
            // Every cover is 130 dp tall; titles longer than five lines end with an ellipsis.
            item.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(130)));

            View shelf = new View(context);
            shelf.setBackgroundColor(Color.parseColor("#8D6E63"));
            // The 6 dp strip under each cover lines up along a row to form the shelf.
            item.addView(shelf, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6)));
            return item;
        }
    }
}
