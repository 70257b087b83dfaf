/*
 * Extends SeekBar with a popup text that appears above the thumb when a drag starts, follows
 * progress while it is shown, and hides when the drag ends or the view leaves its window. The
 * constructor puts one internal change listener on the superclass. The public setter only stores
 * the caller's listener, which the internal one calls after updating the popup, so the hint keeps
 * working whatever listener is set.
 */
package air.com.meviza.AbdulkadirGeylani.seekbars;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A SeekBar that shows a text over its thumb while the thumb is dragged. The text comes from the
 * {@link OnSeekBarHintProgressChangeListener}; a listener set with setOnSeekBarChangeListener still
 * hears every change.
 */
public class SeekBarHint extends SeekBar {

    public interface OnSeekBarHintProgressChangeListener {
        String onHintTextChanged(SeekBarHint seekBarHint, int progress);
    }

    private OnSeekBarHintProgressChangeListener hintListener;
    private OnSeekBarChangeListener userListener;
    private PopupWindow popup;
    private TextView hintView;

    public SeekBarHint(Context context) {
        this(context, null);
    }

    public SeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super because this class overrides setOnSeekBarChangeListener to
        // store the listener rather than replace this one.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a visible popup is updated, so progress set by code with no drag shows no
                // hint.
                if (popup != null && popup.isShowing()) updateHint(progress);
                if (userListener != null) userListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showHint();
                if (userListener != null) userListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideHint();
                if (userListener != null) userListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    public void setOnProgressChangeListener(OnSeekBarHintProgressChangeListener listener) {
        this.hintListener = listener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.userListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed before detaching so the popup does not outlive the window it is anchored to.
        hideHint();
        super.onDetachedFromWindow();
    }

    private void showHint() {
        // Without a window token the bar is not attached, and showing a popup anchored to it would
        // fail.
        if (getWindowToken() == null) return;
        // The popup and its text view are built on the first drag and reused for later drags.
        if (popup == null) {
            hintView = new TextView(getContext());
            hintView.setTextColor(Color.WHITE);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hintView.setGravity(Gravity.CENTER);
            int padding = dp(8);
            hintView.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(220, 33, 33, 33));
            background.setCornerRadius(dp(4));
            hintView.setBackground(background);
            // The popup is not focusable or touchable, so the seek bar keeps receiving the drag;
            // with clipping off, the hint is not pushed back inside the screen edges.
            popup = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setTouchable(false);
            popup.setClippingEnabled(false);
        }
        hintView.setText(hintText(getProgress()));
        int[] offset = offsets();
        try {
            popup.showAsDropDown(this, offset[0], offset[1]);
        } catch (RuntimeException ignored) {
            // the window is not ready; no hint this time
        }
    }

    private void updateHint(int progress) {
        hintView.setText(hintText(progress));
        int[] offset = offsets();
        // Width and height of -1 keep the popup's current size while it moves with the thumb.
        popup.update(this, offset[0], offset[1], -1, -1);
    }

    private void hideHint() {
        if (popup != null && popup.isShowing()) {
            try {
                popup.dismiss();
            } catch (RuntimeException ignored) {
                // the window is already gone
            }
        }
    }

    private String hintText(int progress) {
        // Without a hint listener the raw progress is shown, such as "42"; a null from the
        // listener shows an empty hint.
        if (hintListener == null) return String.valueOf(progress);
        String text = hintListener.onHintTextChanged(this, progress);
        return text != null ? text : "";
    }

    /** Offsets from the bar's bottom-left corner that put the hint centred above the thumb. */
    private int[] offsets() {
        // Measures the text without limits to get its width and height before placing it.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        hintView.measure(unspecified, unspecified);
        int thumbCenter = getWidth() / 2;
        Drawable thumb = getThumb();
        if (thumb != null) {
            // Thumb bounds are relative to the padded track, so the left padding is added and the
            // thumb offset taken off to get view coordinates.
            thumbCenter = getPaddingLeft() - getThumbOffset() + thumb.getBounds().centerX();
        }
        // A thumb centre of 120 px and a hint 60 px wide give x = 90.
        int x = thumbCenter - hintView.getMeasuredWidth() / 2;
        // showAsDropDown measures from the bar's bottom edge, so y rises by the bar's height, the
        // hint's height and a 4 dp gap: a 48 px bar, a 30 px hint and density 1 give -82.
        int y = -getHeight() - hintView.getMeasuredHeight() - dp(4);
        return new int[]{x, y};
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
