/*
 * Handles a font picked in the settings dialog for either the Turkish or the Arabic text, chosen
 * by the language string. When the pick differs from the stored font, it closes the dialog, shows
 * a dimmed overlay, saves the font name and spinner position, and pushes a value from AppUtils to
 * a DuaPageController. It then schedules the overlay's removal after 500 ms and resets the
 * bookmark pages for languageCode.
 */
package app.settings;

import air.com.meviza.AbdulkadirGeylani.models.Font;
import air.com.meviza.AbdulkadirGeylani.progresshud.ProgressHud;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import app.settings2.AppUtils;
import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;
import data.AppDatabase;
import data.DuaPageController;

public class TurkishFontSpinnerListener implements AdapterView.OnItemSelectedListener{

    private ProgressHud progressHud;
    private Activity activity;
    private FontSettingsPopup dialog;
    /**
     * Receives a value from AppUtils, computed after the new font has been stored.
     */
    private DuaPageController fontCallback;
    private AppDatabase database;
    private int languageCode;
    private String language;

    public TurkishFontSpinnerListener(Activity activity, FontSettingsPopup dialog, DuaPageController fontCallback, AppDatabase database, int languageCode, String language){
        this.activity = activity;
        this.dialog = dialog;
        this.fontCallback = fontCallback;
        this.database = database;
        this.languageCode = languageCode;
        this.language = language;
    }

    private void dismissProgress(){
        progressHud.dismiss();
        progressHud = null;
    }

    private void scheduleDismissProgress(){
        new Handler().postDelayed(() -> dismissProgress(), 500);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must hold Font objects, or this cast fails.
        Font fontObject = (Font) parent.getItemAtPosition(position);

        // Check for null object here
        if (fontObject != null){
            if(language.equals("turkish")){
                String currentFont = PreferenceStore.getInstance(activity.getApplicationContext()).getTurkishFont();
                // Comparing with the stored name means re-selecting the stored font, such as the
                // spinner reporting its restored position, changes nothing; getTurkishFont must
                // not return null.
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
                    // The index comes from the dialog's spinner, not the position argument. The
                    // Turkish branch then passes AppUtils' line-height setting, the Arabic branch
                    // its font-size setting.
                    PreferenceStore.getInstance(activity.getApplicationContext()).setTurkishFontSelectedItem(dialog.fontSpinner.getSelectedItemPosition());
                    // Update font/size related values
                    fontCallback.setValue(AppUtils.getLineHeightSetting(activity));
                    // The dismissal is posted to a Handler on this thread, so the bookmark reset
                    // below still runs before the overlay can close; it uses the constructor's
                    // languageCode.
                    scheduleDismissProgress();
                    // Update the new adapter
                    database.resetBookmarkPages(languageCode);

                }

            }else{
                // Any language value other than the Turkish key uses the Arabic preferences.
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
                    // Update font/size related values
                    fontCallback.setValue(AppUtils.getFontSizeSetting(activity));
                    scheduleDismissProgress();
                    // Update the new adapter
                    database.resetBookmarkPages(languageCode);

                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
