/*
 * Shows one text screen whose content AboutContentTask loads from AppDatabase into a TextView,
 * with a font settings popup, a side controller obtained from AdsHelper, and a share action.
 * setupViews wires the popup's font spinner, size seek bar and four colour buttons to listeners
 * that restyle the same TextView. Creating the menu posts a lookup of the share item so a share
 * tooltip can be shown once; closing that tooltip or tapping share stores a flag in
 * PreferenceStore that stops it appearing again. Every touch and back press goes through the side
 * controller first, and the lifecycle methods keep the appOn and appShown flags in PreferenceStore
 * current.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Font;
import air.com.meviza.AbdulkadirGeylani.tooltip.Tooltip;

import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.download.ui.FontSpinnerAdapter;
import app.settings.FontSizeSeekListener;
import app.settings.FontSpinnerListener;
import app.settings.ThemeColorPicker;
import app.settings2.AppUtils;
import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;

import tasks.AboutContentTask;

import selection.TextSelectionCallback;

import logging.AppLogger;

import data.AppDatabase;

import helpers.AdsHelper;

public class MevizaActivity extends AppCompatActivity implements FontSpinnerListener.FontChangeListener,
        FontSizeSeekListener.FontSizeListener, ThemeColorPicker.ThemeChangeListener, Tooltip.Callback {

    /**
     * Assigned in setupViews; onPause, onResume and onDestroy call it directly, so they rely on
     * setupViews having reached that assignment.
     */
    private PreferenceStore preferences;
    private FontSettingsPopup fontPopup;
    /**
     * Its controller receives every touch event, decides what back does, and is released in
     * onDestroy.
     */
    private AdsHelper sideMenu;
    /**
     * Becomes true once the share sheet has been launched and blocks another launch. onResume and
     * a real back exit reset it, so sharing works again after the user returns to the screen.
     */
    private Boolean shareShown = false;
	/**
	 * Passed to the tooltip builder together with the 7000 ms value in showShareTooltip.
	 */
	private Tooltip.ClosePolicy tooltipClosePolicy = Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME;

    @Override
    public void onTooltipFailed(Tooltip.TooltipView view) {
    }

    @Override
    public void onTooltipHidden(Tooltip.TooltipView view) {

    }

    @Override
    public void onTooltipShown(Tooltip.TooltipView view) {

    }

    @Override
    public void onTooltipClose(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
        // Sets the flag whether or not the user closed the tip, so the tooltip is never shown
        // again; tapping the share item sets the same flag.
        PreferenceStore.getInstance(getApplicationContext()).setShowShareHelpTip(true);
    }

    @Override
    public void onFontSizeChanged(int size) {

    }

    @Override
    public void onFontChanged() {

    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * Runs from a posted message because the action item's view only exists after the inflated
     * menu is laid out; if it is still missing, only a log line is written and no tooltip appears.
     */
    private void findShareAndShowTooltip() {
        View menuItemView = findViewById(R.id.meviza_action_share);
        if (menuItemView != null) {
            showShareTooltip(menuItemView);
        } else {
            AppLogger.log("menuItemView null geldi.");
        }
    }

    private void shareApp() {
        String shareText = "Bu uygulama ile İslam âlimlerinin eşsiz eserleri ücretsiz olarak hizmetinize sunuluyor.\n\nGoogle Play'den indirebilirsiniz:\n\n https://play.google.com/store/apps/details?id=air.com.meviza.AbdulkadirGeylani";
        AppUtils.shareTextOrImage(this, "Paylaş", null, shareText, "Nasihat Android Uygulaması");
        // Set after the share call returns, so a second tap before the activity pauses does
        // nothing.
        shareShown = true;
    }

    private void setupViews() {
        try {
            // Applies the enter and exit animations when this screen opens; onBackPressed plays
            // the reverse pair.
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("Nasihat");
            }
            // Must be assigned before anything else in setup can fail, because the lifecycle
            // methods use it without a null check.
            preferences = PreferenceStore.getInstance(this);
            preferences.setAppOn(true);

            // Passed to the selection callback at the end of setup.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Created early because dispatchTouchEvent uses it for every touch.
            sideMenu = new AdsHelper(this, this, false);

            AppDatabase db = AppDatabase.getInstance(this);
            fontPopup = new FontSettingsPopup(this);

            TextView aboutTextView = findViewById(R.id.mevizaHakkinda);
            aboutTextView.setHighlightColor(ContextCompat.getColor(this, R.color.colorTextViewHighlighted));
            // The same listener instance handles spinner selections for the Turkish font group and
            // restyles aboutTextView.
            FontSpinnerListener fontListener = new FontSpinnerListener(this, fontPopup, aboutTextView, "turkish");
            // Builds the asset path as "fonts/" + stored font name + ".ttf". If that asset is
            // missing, the exception skips every remaining setup step and lands in the catch
            // below.
            aboutTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + AppUtils.getTurkishFontName(this) + ".ttf"));
            FontSpinnerAdapter adapter = new FontSpinnerAdapter(this, android.R.layout.simple_spinner_item, new Font().getAllTurkishFonts(), "turkish");
            fontPopup.fontSpinner.setAdapter(adapter);
            // Restores the spinner to the font index saved in preferences before the listener is
            // attached.
            fontPopup.fontSpinner.setSelection(PreferenceStore.getInstance(this).getTurkishFontSelectedItem());
            fontPopup.fontSpinner.setOnItemSelectedListener(fontListener);

            // The stored line-height setting is used directly as the text size.
            aboutTextView.setTextSize(AppUtils.getLineHeightSetting(this));
            // The listener maps seek bar progress into the 16–32 size range; toProgress converts
            // the current size back into a bar position.
            FontSizeSeekListener sizeListener = new FontSizeSeekListener(this, fontPopup, aboutTextView, 16, 32, "turkish");
            int progress = sizeListener.toProgress(AppUtils.getLineHeightSetting(this));
            fontPopup.fontSeekBar.setProgress(progress);
            fontPopup.fontSeekBar.setOnSeekBarChangeListener(sizeListener);

            View layout = findViewById(R.id.mevizaActivity);
            // One picker instance applies the saved theme to the text and the root layout now and
            // then serves all four colour buttons.
            ThemeColorPicker colorListener = new ThemeColorPicker(this, fontPopup, aboutTextView, layout);
            colorListener.applyTheme();
            fontPopup.whiteColorButton.setOnClickListener(colorListener);
            fontPopup.sepiaColorButton.setOnClickListener(colorListener);
            fontPopup.darkGreyColorButton.setOnClickListener(colorListener);
            fontPopup.blackColorButton.setOnClickListener(colorListener);

            // Fills aboutTextView from the database in the background, so the text appears after
            // onCreate returns.
            new AboutContentTask(this, aboutTextView, db).execute();

            // Replaces the text selection action mode so selected text is handled with the
            // clipboard and the given title.
            aboutTextView
                    .setCustomSelectionActionModeCallback(new TextSelectionCallback(clipboard, this, aboutTextView, "Nasihat Hakkında"));

        } catch (Exception e) {
            // Any failure here leaves the fields that were not yet assigned at null.
            e.printStackTrace();
        }
    }

    private void showShareTooltip(View view) {
        // Shows the tip only while the stored flag is unset. Tooltip id 101 is anchored below the
        // share item, appears after 400 ms, activates after 2000 ms, and uses the close policy
        // with a 7000 ms value.
        if (!PreferenceStore.getInstance(getApplicationContext()).isShareHelpTipShown()) {
            Tooltip.make(
                    this,
                    new Tooltip.Builder(101)
                            .anchor(view, Tooltip.Gravity.BOTTOM)
                            .closePolicy(tooltipClosePolicy, 7000)
                            .text("Paylaşım seçeneklerine buradan erişebilirsiniz.")
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .fadeDuration(200)
                            .fitToScreen(true)
                            .activateDelay(2000)
                            .withCallback(this)
                            .floatingAnimation(Tooltip.AnimationBuilder.SLOW)
                            .showDelay(400)
                            .build()
            ).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the side controller, and its return value becomes the activity's
        // answer.
        return sideMenu.getController().dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side controller; only a back press while it is closed leaves
        // the screen.
        if (sideMenu.getController().isOpen()) {
            sideMenu.getController().close();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
            shareShown = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meviza);
        AppLogger.log("devrede mi");
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meviza_menu, menu);
        // Posting defers the share item lookup until after the menu returned here has been laid
        // out.
        new Handler().post(this::findShareAndShowTooltip);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preferences.setAppOn(false);
        // The null check covers the case where setupViews failed before sideMenu was created.
        if (sideMenu != null) {
            sideMenu.getController().release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.meviza_action_font:
                fontPopup.setAnimationStyle(R.style.MevizaPopupAnimation);
                // Applies the popup animation style before showing it anchored to the font item.
                fontPopup.showAtAnchor(item.getItemId());
                break;
            case R.id.meviza_action_more:
                sideMenu.getController().open(1);
                break;
            case R.id.meviza_action_share:
                // The share sheet opens only once per visible session, but the tip flag is stored
                // on every tap.
                if (!shareShown)
                    shareApp();
                PreferenceStore.getInstance(getApplicationContext()).setShowShareHelpTip(true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // appShown tracks whether the screen is in the foreground; appOn, set in setup and cleared
        // in onDestroy, tracks whether it exists.
        preferences.setAppShown(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        preferences.setAppShown(true);
        shareShown = false;
        super.onResume();
    }
}
