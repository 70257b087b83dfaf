/*
 * Applies one of four stored view themes to a background view and a text view, then notifies the
 * host activity. applyTheme colours both views from the stored key, applyTextColor colours one
 * given text view, and onClick maps the dialog's colour buttons to the same colours, saves the key
 * and closes the dialog. applyTheme and onClick both end by calling the activity's
 * ThemeChangeListener, so the activity must implement it.
 */
package app.settings;

import air.com.meviza.AbdulkadirGeylani.R;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;

public class ThemeColorPicker implements View.OnClickListener{

    /**
     * Implemented by the host activity to react after a theme has been applied or picked.
     */
    public interface ThemeChangeListener {
        void onThemeChanged();
    }

    private Activity activity;
    private FontSettingsPopup dialog;
    private TextView textView;
    private View background;

    public ThemeColorPicker(Activity activity, FontSettingsPopup dialog, TextView textView, View background){
        this.activity = activity;
        this.dialog = dialog;
        this.textView = textView;
        this.background = background;
    }

    public void applyTheme(){
        // The stored key must not be null, as switching on a null String throws
        // NullPointerException; an unknown key changes no colours but still fires the callback.
        String currentSetting = PreferenceStore.getInstance(activity.getApplicationContext()).getViewTheme();
        switch (currentSetting){
            case "sepia":
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.sepia_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                break;
            case "grey":
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.dark_grey_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;
            case "white":
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                break;
            case "black":
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;
        }
        // Send callback to parent activity
        ((ThemeChangeListener) activity).onThemeChanged();
    }

    /**
     * Colours only the passed view, which shadows the field of the same name, so extra text views
     * can follow the stored theme without touching the background.
     */
    public void applyTextColor(TextView textView){

        String currentSetting = PreferenceStore.getInstance(activity.getApplicationContext()).getViewTheme();
        // Same pairing as applyTheme: sepia and white use colorTextContainer, grey and black
        // colorLayoutBackground; other keys leave the colour unchanged.
        switch ( currentSetting ){
            case "sepia":
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                break;
            case "grey":
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;
            case "white":
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                break;
            case "black":
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // With no default case, an unrecognised view skips the switch, but the activity is still
        // notified below.
        switch (v.getId()){

            // Each button recolours the views at once and persists the key, so the change shows
            // now and is reapplied by later applyTheme calls.
            case R.id.sepiaColorButton:
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.sepia_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                // The saved key must be one of the four strings applyTheme switches on, or the
                // choice is lost on the next apply.
                PreferenceStore.getInstance(activity.getApplicationContext()).setViewTheme("sepia");
                dialog.dismiss();
                break;

            case R.id.darkGreyColorButton:
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.dark_grey_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                PreferenceStore.getInstance(activity.getApplicationContext()).setViewTheme("grey");
                dialog.dismiss();
                break;

            case R.id.whiteColorButton:
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                PreferenceStore.getInstance(activity.getApplicationContext()).setViewTheme("white");
                dialog.dismiss();
                break;

            case R.id.blackColorButton:
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                PreferenceStore.getInstance(activity.getApplicationContext()).setViewTheme("black");
                dialog.dismiss();
                break;

        }

        // Send callback to the parent activity
        ((ThemeChangeListener) activity).onThemeChanged();

    }
}
