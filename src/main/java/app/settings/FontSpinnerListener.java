/*
 * Reacts to a font chosen from the settings dialog's spinner for either the Turkish or the Arabic
 * text. When the chosen name differs from the stored one, it closes the dialog, shows a dimmed
 * spinner overlay, saves the name and spinner position, sets the matching typeface from assets on
 * the preview text, and tells the host activity. Setting the typeface schedules the overlay's
 * removal 500 ms later through a Handler on the calling thread.
 */
package app.settings;

import air.com.meviza.AbdulkadirGeylani.models.Font;
import air.com.meviza.AbdulkadirGeylani.progresshud.ProgressHud;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;

public class FontSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Created lazily when a font change starts and cleared by dismissProgress, so the next change
     * builds a fresh overlay.
     */
    private ProgressHud progressHud;
    private Activity activity;
    private TextView textView;
    private FontSettingsPopup dialog;
    private String language;

    /**
     * The host activity must implement this; it is called after the typeface is set and both
     * preferences are saved.
     */
    public interface FontChangeListener {
        void onFontChanged();
    }

    public FontSpinnerListener(Activity activity, FontSettingsPopup dialog, TextView textView, String language) {
        this.activity = activity;
        this.textView = textView;
        this.dialog = dialog;
        this.language = language;
    }

    /**
     * Every branch, including the default, loads the same Arabic asset file, so the chosen name
     * only affects what is stored.
     */
    private void applyArabicFont(String fontName, TextView textView) {
        switch (fontName) {
            case "Meviza Font 1":
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MevizaArabic.ttf"));
                break;
            case "Meviza Font 2":
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MevizaArabic.ttf"));
                break;
            case "Meviza Font 3":
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MevizaArabic.ttf"));
                break;
            default:
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MevizaArabic.ttf"));
                break;
        }
        scheduleDismissProgress();
    }

    /**
     * Three known names map to three asset files; any other name falls back to the same file as
     * the first. Names must match the spinner items exactly, because a switch on a String compares
     * with equals.
     */
    private void applyTurkishFont(String fontName, TextView textView) {
        switch (fontName) {
            case "Meviza Font 1":
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MevizaTurkish.ttf"));
                break;
            case "Meviza Font 2":
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MevizaTurkishFontOpenSans.ttf"));
                break;
            case "Meviza Font 3":
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MevizaTurkishFontSourceSerifPro.ttf"));
                break;
            default:
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MevizaTurkish.ttf"));
                break;
        }
        // Runs after the typeface is set, so the overlay hides no sooner than 500 ms after the
        // font asset is loaded.
        scheduleDismissProgress();
    }

    private void dismissProgress(){
        progressHud.dismiss();
        progressHud = null;
    }

    private void scheduleDismissProgress(){
        // new Handler() binds to the calling thread's looper, so from a spinner callback the
        // dismissal runs on the UI thread.
        new Handler().postDelayed(() -> dismissProgress(), 500);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Items in the adapter must be Font objects, or this cast fails.
        Font fontObject = (Font) parent.getItemAtPosition(position);

        // Check for null object here
        if (fontObject != null){
            if(language.equals("turkish")){
                // getTurkishFont must not return null, since equals is called on it. Comparing
                // names means selecting the already-stored font, such as the spinner reporting its
                // restored position, does nothing.
                String currentFont = PreferenceStore.getInstance(activity.getApplicationContext()).getTurkishFont();
                if(!currentFont.equals(fontObject.getFontName())){
                    // New font is selected
                    dialog.dismiss();
                    if (progressHud == null){
                        progressHud = ProgressHud.with(activity)
                                .setStyle(ProgressHud.Style.SPIN_INDETERMINATE)
                                .setDimAmount(0.5f)
                                .show();
                    }
                    PreferenceStore.getInstance(activity.getApplicationContext()).setTurkishFont(fontObject.getFontName());
                    // The saved index is read from the dialog's spinner rather than the position
                    // argument, so it matches only when that spinner is the one firing this
                    // callback.
                    PreferenceStore.getInstance(activity.getApplicationContext()).setTurkishFontSelectedItem(dialog.fontSpinner.getSelectedItemPosition());
                    applyTurkishFont(fontObject.getFontName(), textView);
                    // Send callback to the parent activity
                    ((FontChangeListener) activity).onFontChanged();
                }

            }else{
                // Any language value other than the Turkish key takes this path, using the Arabic
                // name and position preferences.
                String currentFont = PreferenceStore.getInstance(activity.getApplicationContext()).getArabicFont();
                if(!currentFont.equals(fontObject.getFontName())){
                    // New font is selected
                    dialog.dismiss();
                    if (progressHud == null){
                        progressHud = ProgressHud.with(activity)
                                .setStyle(ProgressHud.Style.SPIN_INDETERMINATE)
                                .setDimAmount(0.5f)
                                .show();
                    }
                    PreferenceStore.getInstance(activity.getApplicationContext()).setArabicFont(fontObject.getFontName());
                    PreferenceStore.getInstance(activity.getApplicationContext()).setArabicFontSelectedItem(dialog.fontSpinner.getSelectedItemPosition());
                    applyArabicFont(fontObject.getFontName(), textView);
                    // Send callback to the parent activity
                    ((FontChangeListener) activity).onFontChanged();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
