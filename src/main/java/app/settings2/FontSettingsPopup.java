/*
 * A popup holding reading controls: a font size seek bar, four color buttons and a font spinner,
 * all inflated from one layout. The controls are public fields, so the hosting activity attaches
 * its own listeners after construction. showAtAnchor then drops the popup below a view of that
 * activity.
 */
package app.settings2;

import air.com.meviza.AbdulkadirGeylani.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;

public class FontSettingsPopup extends PopupWindow {
    private Activity activity;
    public SeekBar fontSeekBar;
    public ImageButton whiteColorButton;
    public ImageButton sepiaColorButton;
    public ImageButton blackColorButton;
    public ImageButton darkGreyColorButton;
    public Spinner fontSpinner;

    /**
     * The popup fills the width and wraps its height. Being focusable, touchable outside and given
     * a non-null transparent background lets a tap outside dismiss it, while the layout's own
     * background stays visible.
     */
    public FontSettingsPopup(Activity context) {
        super(context);
        activity = context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_menu, null);
        fontSeekBar = (SeekBar) layout.findViewById(R.id.fontSeekBar);
        whiteColorButton = (ImageButton) layout.findViewById(R.id.whiteColorButton);
        sepiaColorButton = (ImageButton) layout.findViewById(R.id.sepiaColorButton);
        blackColorButton = (ImageButton) layout.findViewById(R.id.blackColorButton);
        darkGreyColorButton = (ImageButton) layout.findViewById(R.id.darkGreyColorButton);
        fontSpinner = (Spinner) layout.findViewById(R.id.fontSelectSpinner);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Converts dp to pixels, adding 0.5 so the cast rounds to nearest. For example, 10 dp at
     * density 2.75 gives 27.5 + 0.5, truncated to 28.
     */
    private int dpToPx(Context context, float dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    /**
     * anchorId must belong to a view in the activity's current layout, because findViewById
     * returns null otherwise. Both offsets are 0 dp, so the popup opens directly under the
     * anchor's bottom-left corner.
     */
    public void showAtAnchor(int anchorId) {
        View view = activity.findViewById(anchorId);
        int xOffset = dpToPx(activity, 0);
        int yOffset = dpToPx(activity, 0);
        showAsDropDown(view, xOffset, yOffset);
    }
}
