/*
 * Applies one of four stored view themes (sepia, grey, white, black) to a background view, a text
 * view and every page in a ViewListPagerAdapter. applyTheme reads the stored theme key and colours
 * the views, while onClick handles the dialog's four colour buttons, colouring the same views,
 * saving the key and closing the dialog. The keys written in onClick are exactly the ones
 * applyTheme switches on, so the two must change together.
 */
package app.settings;

import air.com.meviza.AbdulkadirGeylani.R;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.download.ui.ViewListPagerAdapter;
import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;

public class ThemeColorBinder implements View.OnClickListener{
    private Activity activity;
    private FontSettingsPopup dialog;
    private TextView textView;
    private View background;
    /**
     * Pager whose pages also get the text colour; its count is read on each call, so pages added
     * later are coloured only on the next apply or click.
     */
    private ViewListPagerAdapter adapter;

    public ThemeColorBinder(Activity activity, FontSettingsPopup dialog, View background, ViewListPagerAdapter adapter, TextView textView){
        this.activity = activity;
        this.dialog = dialog;
        this.background = background;
        this.adapter = adapter;
        this.textView = textView;
    }

    /**
     * Walks pages 0 to getCount()-1; with a count of zero nothing happens.
     */
    private void applyColorToItems(int color){
        for (int i = 0; i <adapter.getCount(); i++){
            adapter.setPageTextColor(i, color);
        }
    }

    public void applyTheme(){
        // getViewTheme must not return null, because a switch on a null String throws
        // NullPointerException.
        String currentSetting = PreferenceStore.getInstance(activity.getApplicationContext()).getViewTheme();
        // A key other than the four cases leaves every colour as it is.
        switch (currentSetting){
            case "sepia":
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.sepia_background_color));
                // Sepia and white pair with colorTextContainer text; grey and black pair with
                // colorLayoutBackground, both here and in onClick.
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                applyColorToItems(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                break;
            case "grey":
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.dark_grey_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                applyColorToItems(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;
            case "white":
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                applyColorToItems(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                break;
            case "black":
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                applyColorToItems(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // Any other view falls to the default case, so nothing is recoloured or saved and the
        // dialog stays open.
        switch (v.getId()){

            case R.id.sepiaColorButton:
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.sepia_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                // Saving the key means a later applyTheme call restores this choice.
                PreferenceStore.getInstance(activity.getApplicationContext()).setViewTheme("sepia");
                dialog.dismiss();
                applyColorToItems(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                break;

            case R.id.darkGreyColorButton:
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.dark_grey_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                PreferenceStore.getInstance(activity.getApplicationContext()).setViewTheme("grey");
                // Here the pages are recoloured before the dialog closes; the other cases dismiss
                // first, with the same resulting colours.
                applyColorToItems(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                dialog.dismiss();
                break;

            case R.id.whiteColorButton:
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                PreferenceStore.getInstance(activity.getApplicationContext()).setViewTheme("white");
                dialog.dismiss();
                applyColorToItems(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorTextContainer));
                break;

            case R.id.blackColorButton:
                background.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black_background_color));
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                PreferenceStore.getInstance(activity.getApplicationContext()).setViewTheme("black");
                dialog.dismiss();
                applyColorToItems(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorLayoutBackground));
                break;

            default: break;
        }
    }
}
