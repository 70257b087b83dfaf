/*
 * Adds a menu panel that slides in from the right over the screen, with links to the settings and
 * contact screens. The activity sends every touch to Controller.dispatchTouchEvent, which hands it
 * to the window. While the menu is closed and edge swiping is on, it also watches for a leftward
 * drag that starts at the right edge and opens the menu. The overlay is built on the first open
 * and added to the activity's content view. It is removed after the close animation or by release,
 * which also drops the views so that a later open builds them again.
 */
package helpers;

import air.com.meviza.AbdulkadirGeylani.activities.ContactActivity;
import air.com.meviza.AbdulkadirGeylani.activities.SettingsActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The side menu of the screens: a panel that slides in from the right with "Ayarlar" and
 * "İletişim". The screens route every touch through {@link Controller#dispatchTouchEvent}.
 */
public class AdsHelper {

    private final Controller controller;

    /**
     * @param noSwipe true on screens that page sideways (and the shelf): there a swipe from the
     *                right edge does not open the menu
     */
    public AdsHelper(Activity context, Activity activity, boolean noSwipe) {
        // Edge swiping is enabled exactly when noSwipe is false.
        this.controller = new Controller(context, activity, !noSwipe);
    }

    public Controller getController() {
        return controller;
    }

    public static class Controller {
        /**
         * Milliseconds used for both the panel slide and the scrim fade.
         */
        private static final long SLIDE_DURATION = 250;

        /**
         * context creates the views and starts the linked screens; activity supplies the window,
         * the content view and the touch handling.
         */
        private final Activity context;
        private final Activity activity;
        private final boolean edgeSwipe;
        /**
         * Width in pixels of the right-edge strip where an opening swipe must begin.
         */
        private final int edgeWidth;
        private final int touchSlop;

        private FrameLayout root;
        private View scrim;
        private LinearLayout panel;
        /**
         * True from open() until close() or release(); trackingEdge and edgeStartX hold the state
         * of the current gesture only.
         */
        private boolean open;
        private boolean trackingEdge;
        private float edgeStartX;

        Controller(Activity context, Activity activity, boolean edgeSwipe) {
            this.context = context;
            this.activity = activity;
            this.edgeSwipe = edgeSwipe;
            this.edgeWidth = dp(20);
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /**
         * Hands the touch to the screen (and to the menu while it is open, as the menu lies on top
         * of the screen's content). While the menu is closed, a swipe from the right edge opens it
         * where that is allowed.
         */
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Follows the same steps as Activity.dispatchTouchEvent: onUserInteraction on each
            // down, then the window, then onTouchEvent if no view took the event.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) activity.onUserInteraction();
            if (!open && edgeSwipe && trackEdgeSwipe(ev)) {
                // The views have already received the earlier events of this gesture. They get a
                // copy of this event as ACTION_CANCEL to end their own handling before the menu
                // takes over, and the copy is recycled afterwards.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                activity.getWindow().superDispatchTouchEvent(cancel);
                cancel.recycle();
                open(1);
                return true;
            }
            if (activity.getWindow().superDispatchTouchEvent(ev)) return true;
            return activity.onTouchEvent(ev);
        }

        public boolean isOpen() {
            return open;
        }

        /** Opens the menu; it has a single page, so every page number shows the same list. */
        public void open(int page) {
            // Opening while already open does nothing, and a finishing activity gets no menu.
            if (open || activity.isFinishing()) return;
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) return;
            // The views are built on the first open, and again after release has cleared them.
            if (root == null) build();
            // close() detaches the overlay once its slide ends, so the overlay is added back here.
            if (root.getParent() == null) {
                content.addView(root, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            open = true;
            // Brought to the front so it also covers views added to the content after it.
            root.bringToFront();
            root.setVisibility(View.VISIBLE);
            int width = panel.getLayoutParams().width;
            // Running animations are cancelled first, so a close that is still sliding cannot
            // finish over the new open. The panel then starts one panel width to the right, off
            // screen, and slides to 0.
            panel.animate().cancel();
            scrim.animate().cancel();
            panel.setTranslationX(width);
            scrim.setAlpha(0f);
            panel.animate().translationX(0f).setDuration(SLIDE_DURATION).start();
            scrim.animate().alpha(1f).setDuration(SLIDE_DURATION).start();
        }

        public void close() {
            if (!open) return;
            open = false;
            // The end action removes the overlay captured here, but only if the menu is still
            // closed, so reopening during the slide keeps it attached.
            final FrameLayout closing = root;
            panel.animate().translationX(panel.getLayoutParams().width).setDuration(SLIDE_DURATION)
                    .withEndAction(() -> {
                        if (!open) detach(closing);
                    }).start();
            scrim.animate().alpha(0f).setDuration(SLIDE_DURATION).start();
        }

        /** Removes the menu from the screen; called when the screen is destroyed. */
        public void release() {
            // Also resets the gesture state, so a swipe that was in progress cannot open the menu
            // after release.
            open = false;
            trackingEdge = false;
            if (root != null) {
                panel.animate().cancel();
                scrim.animate().cancel();
                detach(root);
            }
            root = null;
            panel = null;
            scrim = null;
        }

        /**
         * Returns true once, on the move that carries a drag from the right-edge strip more than
         * twice the touch slop to the left. Example: on a 1080 px window with a 60 px strip, a
         * down at x=1050 starts tracking; with a slop of 24, a move to any x below 1002 opens the
         * menu. Up, cancel and any other action end the tracking.
         */
        private boolean trackEdgeSwipe(MotionEvent ev) {
            View decor = activity.getWindow().getDecorView();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    trackingEdge = ev.getX() >= decor.getWidth() - edgeWidth;
                    edgeStartX = ev.getX();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (trackingEdge && edgeStartX - ev.getX() > touchSlop * 2) {
                        trackingEdge = false;
                        return true;
                    }
                    return false;
                default:
                    trackingEdge = false;
                    return false;
            }
        }

        private void detach(View view) {
            // Removes the view only while it is attached to a parent.
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        private void build() {
            root = new FrameLayout(context);
            // The root is clickable, so touches on the overlay never reach the screen below.
            root.setClickable(true);

            scrim = new View(context);
            scrim.setBackgroundColor(Color.argb(120, 0, 0, 0));
            // A touch on the dimmed area closes the menu on the down event, and the rest of the
            // gesture is consumed.
            scrim.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) close();
                return true;
            });
            root.addView(scrim, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Three quarters of the screen width, capped at 300 dp; for example, 1080 px at
            // density 3 gives min(810, 900) = 810.
            int width = Math.min(metrics.widthPixels * 3 / 4, dp(300));
            panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setBackgroundColor(Color.WHITE);
            panel.setElevation(dp(8));
            // The panel is clickable, so a touch on its empty space does not fall through to the
            // scrim and close the menu.
            panel.setClickable(true);
            panel.setPadding(0, dp(16), 0, dp(16));
            panel.addView(item("Ayarlar", SettingsActivity.class));
            panel.addView(item("İletişim", ContactActivity.class));
            root.addView(panel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }

        private TextView item(String text, Class<? extends Activity> target) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.parseColor("#212121"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(dp(24), 0, dp(24), 0);
            view.setMinHeight(dp(56));
            TypedValue ripple = new TypedValue();
            // The theme's selectable background is used when it resolves; otherwise the item has
            // no background.
            if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)) {
                view.setBackgroundResource(ripple.resourceId);
            }
            view.setOnClickListener(v -> {
                // The menu is closed first, so it slides out while the new screen starts.
                close();
                context.startActivity(new Intent(context, target));
            });
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        /**
         * Converts dp to pixels with the screen density and truncates the result to an int.
         */
        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
