/*
 * Turns seek-bar positions into font sizes between minSize and maxSize and pushes each size to the
 * host activity while the thumb moves. On release it closes the settings dialog, shows a dimmed
 * spinner overlay, applies the last size to the preview text, stores it under the Turkish or
 * Arabic preference, and hides the overlay 500 ms later.
 */
package app.settings;

import air.com.meviza.AbdulkadirGeylani.progresshud.ProgressHud;

import android.app.Activity;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;
import logging.AppLogger;

public class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Last size computed from the bar; it stays 0 until the first progress change, and the release
     * handler then saves nothing.
     */
    private int currentSize;
    private final TextView textView;
    private final int minSize, maxSize;
    private ProgressHud progressHud;
    private Activity activity;
    private String language;
    private FontSettingsPopup dialog;

    public interface FontSizeListener {
        void onFontSizeChanged(int fontSize);
    }

    public FontSizeSeekListener(Activity activity, FontSettingsPopup dialog, TextView textView, int minSize, int maxSize, String language) {
        this.textView = textView;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.activity = activity;
        this.language = language;
        this.dialog = dialog;
    }

    /**
     * Maps progress 0..100 linearly onto minSize..maxSize, truncating; with 12..32, progress 33
     * gives 20*0.33+12 = 18.6, kept as 18.
     */
    private int toFontSize(int progress) {
        return (int)((maxSize - minSize) * ((float)progress / (float)100.0) + minSize);
    }

    private void dismissProgress(){
        progressHud.dismiss();
        progressHud = null;
    }

    private void scheduleDismissProgress(){
        new Handler().postDelayed(() -> dismissProgress(), 500);
    }

    /**
     * Inverse of toFontSize, also truncating, so values do not always round-trip: with 12..32,
     * size 18 maps back to 30, not 33. maxSize must exceed minSize, since their difference is the
     * divisor.
     */
    public int toProgress(int size) {
        return (int)(((float)(size - minSize) / (float)(maxSize - minSize)) * 100);
    }

    /**
     * fromUser is ignored, so progress set from code also reaches the activity, which must
     * implement FontSizeListener or the cast throws ClassCastException.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(progress >= 0) {
            // Get the current size of the font
            currentSize = toFontSize(progress);
            ((FontSizeListener) activity).onFontSizeChanged(currentSize);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dialog.dismiss();
        if (progressHud == null){
            progressHud = ProgressHud.with(activity)
                    .setStyle(ProgressHud.Style.SPIN_INDETERMINATE)
                    .setDimAmount(0.5f)
                    .show();
        }

        if(currentSize > 0) {
            textView.setTextSize(currentSize);

            AppLogger.log("Turksish Font Size: " + currentSize);

            // Any language value other than the Turkish key stores the Arabic size.
            if(language.equals("turkish")){
                PreferenceStore.getInstance(activity).setTurkishFontSize(currentSize);
            }else{
                PreferenceStore.getInstance(activity).setArabicFontSize(currentSize);
            }
        }

        // The overlay is dismissed 500 ms later even when no size was saved.
        scheduleDismissProgress();
    }
}
