/*
 * The constructor builds the styled label and registers a layout listener on the target. The first
 * show() adds the label to the overlay of the target's parent and remembers that parent as host.
 * position() then measures the label and places it by hand, and it runs again on setText and on
 * every layout change of the target. hide() removes the label from the overlay and forgets the
 * host, so the next show() attaches it to whatever parent the target has at that time.
 */
package air.com.meviza.AbdulkadirGeylani.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small round count label drawn over the top-right corner of a target view. It lives in the
 * overlay of the target's parent, so the target's layout is left as it is.
 */
public class NotificationBadge {

    private final View target;
    private final TextView label;
    private ViewGroup host;
    /**
     * Gates position(), so a hidden badge is neither measured nor laid out.
     */
    private boolean visible;

    public NotificationBadge(Context context, View target) {
        this.target = target;
        this.label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setGravity(Gravity.CENTER);
        label.setIncludeFontPadding(false);
        int padding = dp(context, 4);
        label.setPadding(padding, dp(context, 1), padding, dp(context, 1));
        label.setMinWidth(dp(context, 16));
        label.setMinHeight(dp(context, 16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E53935"));
        background.setCornerRadius(dp(context, 8));
        label.setBackground(background);
        // The listener stays for the target's lifetime; while the badge is hidden position()
        // returns at once.
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> position());
    }

    public void setText(String text) {
        label.setText(text);
        position();
    }

    public void show(boolean animate) {
        // Nothing happens while the target has no ViewGroup parent.
        if (!attach()) return;
        visible = true;
        label.setVisibility(View.VISIBLE);
        position();
        // A running scale animation is cancelled first, so a repeated show starts from the values
        // set here.
        label.animate().cancel();
        if (animate) {
            label.setScaleX(0f);
            label.setScaleY(0f);
            // Grows from 0 to full size in 200 ms about the centre pivot that position() sets.
            label.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        } else {
            label.setScaleX(1f);
            label.setScaleY(1f);
        }
    }

    public void hide() {
        visible = false;
        // Hiding is not animated: any pop-in still running is cancelled and the label goes at
        // once.
        label.animate().cancel();
        label.setVisibility(View.GONE);
        if (host != null) {
            host.getOverlay().remove(label);
            host = null;
        }
    }

    private boolean attach() {
        if (host != null) return true;
        if (!(target.getParent() instanceof ViewGroup)) return false;
        host = (ViewGroup) target.getParent();
        host.getOverlay().add(label);
        return true;
    }

    /** Views in an overlay are not laid out by their host, so the label is measured and placed here. */
    private void position() {
        if (host == null || !visible) return;
        // Unspecified specs let the label take its text size, but never less than the 16 dp
        // minimum.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        label.measure(unspecified, unspecified);
        int w = label.getMeasuredWidth();
        int h = label.getMeasuredHeight();
        // Host coordinates: with the target's right edge at 300 and a label 40 wide, left is 260,
        // flush with the target's top-right corner.
        int left = target.getRight() - w;
        int top = target.getTop();
        label.layout(left, top, left + w, top + h);
        label.setPivotX(w / 2f);
        label.setPivotY(h / 2f);
        // Invalidating the host redraws its overlay with the new bounds.
        host.invalidate();
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
