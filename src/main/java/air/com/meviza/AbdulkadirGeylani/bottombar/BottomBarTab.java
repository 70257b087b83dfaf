/*
 * Draws its text centred and, while badgeCount is above zero, a red pill at the top-right corner
 * over the text. BottomBar drives the selected look through setActive; the badge changes only
 * through setBadgeCount.
 */
package air.com.meviza.AbdulkadirGeylani.bottombar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** One tab of a {@link BottomBar}: its text, and a round count badge at its top-right corner. */
public class BottomBarTab extends TextView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeCount;

    public BottomBarTab(Context context) {
        this(context, null);
    }

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The default 8 dp vertical padding applies only when the layout set neither top nor
        // bottom padding.
        if (getPaddingTop() == 0 && getPaddingBottom() == 0) {
            setPadding(getPaddingLeft(), dp(8), getPaddingRight(), dp(8));
        }
        setClickable(true);
        badgePaint.setColor(Color.parseColor("#E53935"));
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        badgeTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        setActive(false);
    }

    public void setBadgeCount(int count) {
        // Negative counts become 0, which hides the badge; invalidate makes the tab redraw.
        badgeCount = Math.max(0, count);
        invalidate();
    }

    public void hideBadge() {
        setBadgeCount(0);
    }

    void setActive(boolean active) {
        setSelected(active);
        // Inactive tabs are drawn at 55% opacity and in normal weight.
        setAlpha(active ? 1f : 0.55f);
        setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeCount <= 0) return;
        // Counts above 99 show as "99+".
        String text = badgeCount > 99 ? "99+" : String.valueOf(badgeCount);
        float radius = dp(9);
        float textWidth = badgeTextPaint.measureText(text);
        // The pill is at least a 9 dp circle and widens for longer text, keeping 4 dp on each
        // side. A single digit such as "5" stays round, while "99+" stretches the pill.
        float halfWidth = Math.max(radius, textWidth / 2 + dp(4));
        float centerX = getWidth() - halfWidth - dp(4);
        float centerY = radius + dp(2);
        canvas.drawRoundRect(centerX - halfWidth, centerY - radius, centerX + halfWidth, centerY + radius,
                radius, radius, badgePaint);
        Paint.FontMetrics metrics = badgeTextPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent centres the text
        // vertically on centerY.
        canvas.drawText(text, centerX, centerY - (metrics.ascent + metrics.descent) / 2, badgeTextPaint);
    }

    private int dp(float value) {
        // The result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
