/*
 * Tracks a seek bar as a font size between minSize and maxSize, but acts only when the thumb is
 * released. It then closes the dialog, shows a dimmed overlay, passes the size to a
 * DuaPageController, stores it for the Turkish or Arabic text, resets bookmark pages in the
 * database, and hides the overlay 500 ms later.
 */
package app.settings;

import air.com.meviza.AbdulkadirGeylani.progresshud.ProgressHud;

import android.app.Activity;
import android.os.Handler;
import android.widget.SeekBar;

import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;
import logging.AppLogger;
import data.AppDatabase;
import data.DuaPageController;

public class LanguageSeekListener implements SeekBar.OnSeekBarChangeListener{

    /**
     * Updated on every move; if the bar never moved it stays 0 and release saves nothing.
     */
    private int currentSize;
    private final int minSize, maxSize;
    private ProgressHud progressHud;
    private Activity activity;
    private String language;
    private FontSettingsPopup dialog;
    private DuaPageController sizeCallback;
    private AppDatabase database;
    private int languageCode;

    public LanguageSeekListener(Activity activity, DuaPageController sizeCallback, FontSettingsPopup dialog, int minSize, int maxSize, String language, AppDatabase database, int languageCode) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.activity = activity;
        this.language = language;
        this.dialog = dialog;
        this.sizeCallback = sizeCallback;
        this.database = database;
        this.languageCode = languageCode;
    }

    /**
     * Linear mapping with truncation: with 10..30 and progress 50, 20*0.5+10 = 20.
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
     * Inverse mapping, truncated; maxSize must exceed minSize to avoid a zero divisor.
     */
    public int toProgress(int size) {
        return (int)(((float)(size - minSize) / (float)(maxSize - minSize)) * 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the size; nothing is applied or saved while dragging.
        if(progress >= 0) {
            currentSize = toFontSize(progress);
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
            sizeCallback.setValue(currentSize);
            // languageCode is only logged here; the resets below use fixed page codes chosen by
            // the language string.
            AppLogger.log("Gelen dil kodu: " + languageCode);

            if(language.equals("turkish")){
                PreferenceStore.getInstance(activity).setTurkishFontSize(currentSize);
                // The Turkish setting resets two bookmark page groups, codes 1 and 2; any other
                // language resets only code 3.
                database.resetBookmarkPages(1);
                database.resetBookmarkPages(2);
            }else{
                PreferenceStore.getInstance(activity).setArabicFontSize(currentSize);
                database.resetBookmarkPages(3);
            }
        }

        scheduleDismissProgress();
    }
}
