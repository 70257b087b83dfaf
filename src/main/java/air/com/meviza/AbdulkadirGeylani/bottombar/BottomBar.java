/*
 * Only children that are BottomBarTab count as tabs, and every loop skips the rest. Positions are
 * child indexes, not tab counts. select is the one place that changes selectedPosition and marks
 * tabs active, and it calls the listener only when asked to.
 */
package air.com.meviza.AbdulkadirGeylani.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal bar of {@link BottomBarTab}s declared as its children in the layout. One tab is
 * selected at a time (the first one at start); the listener hears the selected tab as soon as it is
 * set and again on every change.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectListener {
        void onTabSelected(int tabId);
    }

    private OnTabSelectListener listener;
    /**
     * -1 means nothing is selected, which stays the state of a bar with no tabs.
     */
    private int selectedPosition = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof BottomBarTab)) continue;
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // A tab with no weight gets width 0 and weight 1, so such tabs share the width
            // equally; a tab with its own weight keeps its layout.
            if (params.weight == 0) {
                params.width = 0;
                params.weight = 1;
                child.setLayoutParams(params);
            }
            final int position = i;
            // The click passes the tab's child index, the same position that select checks.
            child.setOnClickListener(v -> selectTabAtPosition(position));
        }
        // The first tab is selected without a callback; the -1 returned for a bar with no tabs is
        // rejected by select.
        select(firstTabPosition(), false);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        // A listener set after inflation still learns the current tab at once.
        if (listener != null && selectedPosition >= 0) {
            listener.onTabSelected(getChildAt(selectedPosition).getId());
        }
    }

    public void selectTabAtPosition(int position) {
        select(position, true);
    }

    public BottomBarTab getTab(int id) {
        View view = findViewById(id);
        return view instanceof BottomBarTab ? (BottomBarTab) view : null;
    }

    /**
     * The shadow is an 8 dp elevation, or no elevation at all.
     */
    public void setShowShadow(boolean show) {
        setElevation(show ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()) : 0f);
    }

    private int firstTabPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomBarTab) return i;
        }
        return -1;
    }

    private void select(int position, boolean notify) {
        if (position < 0 || position >= getChildCount() || !(getChildAt(position) instanceof BottomBarTab)) return;
        // Choosing the tab that is already selected changes nothing and sends no callback.
        if (position == selectedPosition) return;
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarTab) ((BottomBarTab) child).setActive(i == position);
        }
        if (notify && listener != null) listener.onTabSelected(getChildAt(position).getId());
    }
}
