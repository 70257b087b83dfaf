/*
 * Builder collects the settings and make() wraps them in a TooltipViewImpl. show() posts showNow
 * on a main-looper handler, which checks the anchor, builds the bubble and hosts it in a Container
 * that fills a non-focusable PopupWindow opened over the anchor's root view. The same handler
 * later runs activate, which makes the window touchable, and, when a close time is set, the
 * timeout; the Container's touch listener feeds onTouch. Touch, timeout and anchor detach all end
 * in close(), which checks the showing flag so the close callbacks fire once, then dismisses the
 * popup at once or after a fade-out.
 */
package air.com.meviza.AbdulkadirGeylani.tooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text bubble shown under an anchor view in a window of its own. It appears after the show
 * delay, ignores touches until the activate delay has passed, then closes on the first touch
 * anywhere (the touch is consumed) or when the close-policy time runs out.
 */
public class Tooltip {

    /**
     * Gates log(); while false nothing is written to logcat.
     */
    public static boolean dbg = false;

    private static final String TAG = "Tooltip";

    /**
     * Only BOTTOM exists; Builder stores it, but Container places the bubble below the anchor
     * whatever this value is.
     */
    public enum Gravity {
        BOTTOM
    }

    public interface Callback {
        /**
         * fromUser is true only for a touch close, and containsTouch only when that touch went
         * down inside the bubble; this call comes before the window is dismissed, and
         * onTooltipHidden comes after it.
         */
        void onTooltipClose(TooltipView view, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public interface TooltipView {
        void show();
    }

    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy(true);

        /**
         * Returned from the touch listener for every event handled while the tooltip is active.
         */
        final boolean consume;

        private ClosePolicy(boolean consume) {
            this.consume = consume;
        }
    }

    /**
     * radiusDp becomes a pixel swing of minus to plus radius on TRANSLATION_Y, and duration is one
     * leg of it because the animator reverses; SLOW moves 4 dp each way at 1000 ms a leg, so a
     * full up-and-down cycle takes 2 s.
     */
    public static final class AnimationBuilder {
        public static final AnimationBuilder SLOW = new AnimationBuilder(4, 1000);

        final int radiusDp;
        final long duration;

        private AnimationBuilder(int radiusDp, long duration) {
            this.radiusDp = radiusDp;
            this.duration = duration;
        }
    }

    /**
     * TooltipViewImpl reads these fields directly when it shows and closes. Delays left at 0 are
     * posted with no wait, a closeTime of 0 means no timeout, and a fadeDuration of 0 makes close
     * dismiss without fading.
     */
    public static class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = ClosePolicy.TOUCH_ANYWHERE_CONSUME;
        long closeTime;
        CharSequence text;
        /**
         * 0 means no style: the bubble gets the default colours and shape.
         */
        int styleId;
        long fadeDuration;
        long activateDelay;
        long showDelay;
        Callback callback;
        AnimationBuilder floatingAnimation;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.closeTime = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder fadeDuration(long milliseconds) {
            this.fadeDuration = milliseconds;
            return this;
        }

        /** The bubble is always kept inside the window, so this changes nothing. */
        public Builder fitToScreen(boolean fit) {
            return this;
        }

        public Builder activateDelay(long milliseconds) {
            this.activateDelay = milliseconds;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            this.floatingAnimation = animation;
            return this;
        }

        public Builder showDelay(long milliseconds) {
            this.showDelay = milliseconds;
            return this;
        }

        /**
         * Returns the same object; the tooltip keeps this reference, so setters called later still
         * take effect on its next show.
         */
        public Builder build() {
            return this;
        }
    }

    /**
     * Nothing is shown until show() is called; after a close the flags are reset, so the same view
     * can be shown again with a new bubble and window.
     */
    public static TooltipView make(Context context, Builder builder) {
        return new TooltipViewImpl(context, builder);
    }

    private static void log(String message) {
        if (dbg) Log.d(TAG, message);
    }

    private static final class TooltipViewImpl implements TooltipView, View.OnAttachStateChangeListener {
        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;
        private TextView bubble;
        private ObjectAnimator floating;
        /**
         * pending covers the time between show() and showNow; showing runs from a successful
         * showAtLocation until close; active is set when the activate delay has run out.
         */
        private boolean pending, showing, active;

        /**
         * Kept in fields so the same instances can be passed to removeCallbacks.
         */
        private final Runnable showRunnable = this::showNow;
        private final Runnable activateRunnable = this::activate;
        /**
         * A timeout counts as neither a user action nor a touch, and it fades out.
         */
        private final Runnable timeoutRunnable = () -> close(false, false, true);

        TooltipViewImpl(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public void show() {
            // A second show() while one is waiting or visible is ignored, so at most one window
            // exists per instance.
            if (pending || showing) return;
            pending = true;
            handler.postDelayed(showRunnable, builder.showDelay);
        }

        private void showNow() {
            pending = false;
            View anchor = builder.anchor;
            // Checked so no window is opened for an activity that is finishing.
            boolean finishing = context instanceof Activity && ((Activity) context).isFinishing();
            // an anchor that is hidden but animating (the live button's fades) is drawn, so it is on screen
            if (anchor == null || finishing || !anchor.isAttachedToWindow()
                    || (!anchor.isShown() && anchor.getAnimation() == null) || anchor.getWindowToken() == null) {
                log("tooltip " + builder.id + " failed: anchor not on screen");
                if (builder.callback != null) builder.callback.onTooltipFailed(this);
                return;
            }

            bubble = createBubble();
            Container container = new Container(context, anchor, bubble);
            container.setOnTouchListener((v, event) -> onTouch(event));

            // The window covers the whole root view; the last argument false leaves it
            // non-focusable, so key focus stays with the activity.
            popup = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            // A transparent background, so only the bubble is seen over the app.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // It starts untouchable, so touches reach the app below until activate() switches this
            // on.
            popup.setTouchable(false);
            popup.setOutsideTouchable(false);
            // Without clipping, the window is not held inside the screen bounds.
            popup.setClippingEnabled(false);
            try {
                // This can throw when the anchor's window is already gone; the failure path clears
                // popup and leaves showing false, so the tooltip can be shown again.
                popup.showAtLocation(anchor.getRootView(), android.view.Gravity.NO_GRAVITY, 0, 0);
            } catch (RuntimeException ex) {
                log("tooltip " + builder.id + " failed: " + ex);
                popup = null;
                if (builder.callback != null) builder.callback.onTooltipFailed(this);
                return;
            }
            // showing is set only once the window is up, and the attach listener is added here, so
            // a detach before this point does not run close().
            showing = true;
            anchor.addOnAttachStateChangeListener(this);

            bubble.setAlpha(0f);
            bubble.animate().alpha(1f).setDuration(builder.fadeDuration).start();
            startFloating();

            log("tooltip " + builder.id + " shown");
            if (builder.callback != null) builder.callback.onTooltipShown(this);

            // Both delays count from when the window opens, not from show(): with a showDelay of
            // 500 and an activateDelay of 1000, a touch can close it from 1.5 s after show().
            handler.postDelayed(activateRunnable, builder.activateDelay);
            if (builder.closeTime > 0) handler.postDelayed(timeoutRunnable, builder.closeTime);
        }

        private TextView createBubble() {
            int styleId = builder.styleId;
            // A non-zero style is passed as the default style resource and is also read below for
            // the colour and background.
            TextView view = styleId != 0 ? new TextView(context, null, 0, styleId) : new TextView(context);
            int textColor = Color.WHITE;
            Drawable background = null;
            if (styleId != 0) {
                // Attributes in ascending id order, as obtainStyledAttributes requires.
                TypedArray attributes = context.obtainStyledAttributes(styleId,
                        new int[]{android.R.attr.textColor, android.R.attr.background});
                // White is kept when the style has no text colour; a missing background leaves
                // null, which selects the default shape.
                textColor = attributes.getColor(0, textColor);
                background = attributes.getDrawable(1);
                attributes.recycle();
            }
            if (background == null) {
                GradientDrawable shape = new GradientDrawable();
                // Dark grey with alpha 230 of 255, nearly opaque, with 6 dp corners.
                shape.setColor(Color.argb(230, 33, 33, 33));
                shape.setCornerRadius(dp(6));
                background = shape;
            }
            view.setBackground(background);
            view.setTextColor(textColor);
            // The default padding is used only when the style gave none on the left and top.
            if (view.getPaddingLeft() == 0 && view.getPaddingTop() == 0) {
                view.setPadding(dp(12), dp(8), dp(12), dp(8));
            }
            view.setText(builder.text);
            // Wrap-content size; Container.onLayout chooses the position, not FrameLayout gravity.
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        private void startFloating() {
            AnimationBuilder animation = builder.floatingAnimation;
            if (animation == null) return;
            float radius = dp(animation.radiusDp);
            // At density 2, a radius of 4 dp gives 8 px, so the bubble moves from 8 px above its
            // laid-out place to 8 px below it and back.
            floating = ObjectAnimator.ofFloat(bubble, View.TRANSLATION_Y, -radius, radius);
            floating.setDuration(animation.duration);
            floating.setRepeatCount(ValueAnimator.INFINITE);
            floating.setRepeatMode(ValueAnimator.REVERSE);
            floating.start();
        }

        private void activate() {
            // Covers a close that happens before the delay runs out.
            if (!showing || popup == null) return;
            active = true;
            popup.setTouchable(true);
            // update() applies the touchable change to the window that is already showing.
            popup.update();
        }

        private boolean onTouch(MotionEvent event) {
            // Before activation, or after close, the event is not consumed.
            if (!active || !showing) return false;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The vertical bounds are moved by translationY, so the test follows the floating
                // offset; x needs no shift because the float only moves along Y. With top 100 and
                // translationY -8, a touch at y 92 counts as inside.
                boolean inside = event.getX() >= bubble.getLeft() && event.getX() < bubble.getRight()
                        && event.getY() >= bubble.getTop() + bubble.getTranslationY()
                        && event.getY() < bubble.getBottom() + bubble.getTranslationY();
                // Only ACTION_DOWN closes; the rest of that gesture arrives after showing is false
                // and is not consumed.
                close(true, inside, true);
            }
            return builder.closePolicy.consume;
        }

        private void close(boolean fromUser, boolean containsTouch, boolean fade) {
            // Repeated closes are no-ops, for example a timeout firing after a touch or a detach
            // after a touch.
            if (!showing) return;
            showing = false;
            active = false;
            handler.removeCallbacks(activateRunnable);
            handler.removeCallbacks(timeoutRunnable);
            // anchor is non-null here because showing can only be true after showNow checked it.
            builder.anchor.removeOnAttachStateChangeListener(this);
            log("tooltip " + builder.id + " closed, fromUser=" + fromUser);
            if (builder.callback != null) builder.callback.onTooltipClose(this, fromUser, containsTouch);
            // A detach passes fade as false, so the window goes at once rather than waiting on an
            // animation.
            if (fade && builder.fadeDuration > 0) {
                bubble.animate().alpha(0f).setDuration(builder.fadeDuration).withEndAction(this::dismissPopup).start();
            } else {
                dismissPopup();
            }
        }

        private void dismissPopup() {
            if (floating != null) floating.cancel();
            floating = null;
            // popup is cleared after the first dismissal, so onTooltipHidden fires at most once
            // per show.
            if (popup != null) {
                try {
                    popup.dismiss();
                } catch (RuntimeException ignored) {
                    // the window is already gone
                }
                popup = null;
                if (builder.callback != null) builder.callback.onTooltipHidden(this);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // This also cancels a show that is still waiting, then closes without fading.
            handler.removeCallbacks(showRunnable);
            pending = false;
            close(false, false, false);
        }

        private int dp(float value) {
            // The result is truncated: 12 dp at density 2.75 is 33 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }

    /** Fills the window; places the bubble under the anchor's centre, inside its own bounds. */
    private static final class Container extends FrameLayout {
        private final View anchor;
        private final View bubble;
        /**
         * Reused on every layout pass rather than allocated each time.
         */
        private final int[] anchorLocation = new int[2];
        private final int[] ownLocation = new int[2];

        Container(Context context, View anchor, View bubble) {
            super(context);
            this.anchor = anchor;
            this.bubble = bubble;
            addView(bubble);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (bubble instanceof TextView && width > 0) {
                ((TextView) bubble).setMaxWidth(width * 4 / 5);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Both screen positions are read so the anchor's position can be turned into this
            // container's coordinates even when the window is not at the screen origin.
            anchor.getLocationOnScreen(anchorLocation);
            getLocationOnScreen(ownLocation);
            int w = bubble.getMeasuredWidth();
            int h = bubble.getMeasuredHeight();
            // With the anchor at screen x 200 and width 100, the container at 0, and a bubble 180
            // wide: x = 200 + 50 - 90 = 160, centred under the anchor.
            int x = anchorLocation[0] - ownLocation[0] + anchor.getWidth() / 2 - w / 2;
            int y = anchorLocation[1] - ownLocation[1] + anchor.getHeight();
            // Clamped into the container; a bubble wider than the container gets x 0, and one that
            // would run past the bottom is pushed up to getHeight() - h, which can overlap the
            // anchor.
            x = Math.max(0, Math.min(x, getWidth() - w));
            y = Math.max(0, Math.min(y, getHeight() - h));
            bubble.layout(x, y, x + w, y + h);
        }
    }
}
