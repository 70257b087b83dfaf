/*
 * Shows a modal, non-cancelable spinner dialog over the current screen. It is built with
 * with(context), set up with the chained setters, then shown with show() and closed with
 * dismiss(). The settings are only read when show() builds a new dialog, so setters called while
 * it is visible apply to the next show().
 */
package air.com.meviza.AbdulkadirGeylani.progresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A small dialog with a spinner over a dimmed screen. */
public class ProgressHud {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    /**
     * At 0 the dim flag is set but the screen is not darkened; setDimAmount takes values from 0 to
     * 1.
     */
    private float dimAmount = 0f;
    private Dialog dialog;

    private ProgressHud(Context context) {
        this.context = context;
    }

    public static ProgressHud with(Context context) {
        return new ProgressHud(context);
    }

    public ProgressHud setStyle(Style style) {
        this.style = style;
        return this;
    }

    public ProgressHud setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public ProgressHud show() {
        // A second show() while visible does nothing, and an activity that is finishing gets no
        // dialog because its window is going away.
        if (dialog != null && dialog.isShowing()) return this;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return this;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(createContent());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        // If showing fails, dialog is cleared so that dismiss() and the next show() treat the hud
        // as not shown.
        try {
            dialog.show();
        } catch (RuntimeException ex) {
            // no window to show on (the screen is gone)
            dialog = null;
        }
        return this;
    }

    public void dismiss() {
        if (dialog == null) return;
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (RuntimeException ignored) {
            // the window was already removed with its screen
        }
        // Cleared even when dismissing failed, so the next show() builds a fresh dialog.
        dialog = null;
    }

    private FrameLayout createContent() {
        FrameLayout frame = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 204 out of 255 is black at about 80% opacity.
        background.setColor(Color.argb(204, 0, 0, 0));
        background.setCornerRadius(dp(10));
        frame.setBackground(background);
        int padding = dp(20);
        frame.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        frame.addView(spinner, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        return frame;
    }

    /**
     * Converts dp to pixels and truncates: at density 2.0, dp(10) gives 20.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
