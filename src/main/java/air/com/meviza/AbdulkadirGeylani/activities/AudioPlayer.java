/*
 * Activity that plays one audio item passed in its launching intent, along with an ordered list of
 * track ids used for next and previous navigation. onCreate calls initPlayer, which reads the
 * intent, styles the title and description from stored font, size and theme settings, and calls
 * loadMedia to give the player view either a downloaded file or a remote path. The player view
 * reports track end, next and previous back here; each looks up the neighbouring id in the track
 * list and replaces this activity with a new instance for that item. Menu actions toggle the
 * item's favorite record, share it, or open the font popup, and lifecycle hooks record on and
 * shown states in the preference store.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.audioplayer.MevizaPlayerView;
import air.com.meviza.AbdulkadirGeylani.models.Font;
import air.com.meviza.AbdulkadirGeylani.models.Playlist;
import air.com.meviza.AbdulkadirGeylani.models.Track;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;
import air.com.meviza.AbdulkadirGeylani.services.AudioService;
import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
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
import app.settings2.StorageUtils;

import selection.TextSelectionCallback;

import logging.AppLogger;

import data.AppDatabase;

import player.PlayerCallback;

import java.io.File;
import java.util.ArrayList;

public class AudioPlayer
        extends AppCompatActivity
        implements FontSizeSeekListener.FontSizeListener,
        FontSpinnerListener.FontChangeListener,
        ThemeColorPicker.ThemeChangeListener,
        PlayerCallback {

    /**
     * Current item, read from the "audioContent" extra; its sync id is the key for the file
     * lookup, favorites and navigation.
     */
    private Videolar video;
    /**
     * Ordered ids from the "allTracks" extra; getNextId and getPreviousId walk this list, and
     * navigation is skipped when it is null.
     */
    private ArrayList<Integer> trackIds;
    /**
     * Set in onCreateOptionsMenu; the favorite dialogs change its item 0 icon, so they rely on the
     * menu having been created first.
     */
    private Menu menu;
    /**
     * Blocks a second share from the menu until onResume or onBackPressed resets it to false.
     */
    private Boolean shared = false;
    private MevizaPlayerView playerView = null;
    private FontSettingsPopup controls;
    /**
     * Kept so onThemeChanged can recolor the title, which the picker itself is not given.
     */
    private ThemeColorPicker clickHandler;
    /**
     * Shown whenever no playable source could be set, and hidden once a track is handed to the
     * player view.
     */
    private FrameLayout placeHolder;
    private TextView titleView;

    /**
     * Assigned at the very start of initPlayer; onPause, onResume and onDestroy all call it.
     */
    private PreferenceStore settings;

    /**
     * Sesli içeriklerin oynatımını başlatır.
     */
    private void initPlayer() {
        try {
            // Done first so the lifecycle methods have a store even if a later step in this method
            // throws.
            settings = PreferenceStore.getInstance(this);
            settings.setAppOn(Boolean.TRUE);

            MevizaPlayerView playerView = findViewById(R.id.mevizaAudioPlayer);
            this.playerView = playerView;
            // Routes onTrackEnded, onNext and onPrevious from the player view back to this
            // activity.
            playerView.playbackCallback = this;

            TextView titleView = this.findViewById(R.id.audio_player_title);
            this.titleView = titleView;

            this.placeHolder = findViewById(R.id.audio_place_holder);

            TextView description = this.findViewById(R.id.audio_player_desc_content);

            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            Intent intent = getIntent();
            // These extra keys must match the ones written when onTrackEnded, onNext or onPrevious
            // relaunch the activity.
            video = (Videolar) intent.getSerializableExtra("audioContent");
            trackIds = intent.getIntegerArrayListExtra("allTracks");

            // A missing extra leaves video null, so getBaslik throws here and the catch below
            // shows the content error dialog.
            if (actionBar != null)
                actionBar.setTitle(video.getBaslik());

            titleView.setText(video.getBaslik());
            description.setText(video.getAciklama());

            // loadMedia catches its own exceptions, so a playback failure does not skip the font
            // and theme setup that follows.
            loadMedia();

            // Clipboard
            ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

            // Font Controls
            controls = new FontSettingsPopup(this);

            // Highlight Color
            description.setHighlightColor(ContextCompat.getColor(this, R.color.colorTextViewHighlighted));

            // Spinner Listener
            FontSpinnerListener spinnerListener = new FontSpinnerListener(this, controls, description, "turkish");

            // Typeface
            Typeface turkishTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + AppUtils.getTurkishFontName(this) + ".ttf");
            // The font file name comes from the stored setting; onFontChanged repeats this lookup
            // for the title.
            description.setTypeface(turkishTypeface);
            titleView.setTypeface(turkishTypeface, Typeface.BOLD);

            // Adapter
            FontSpinnerAdapter fontAdapter = new FontSpinnerAdapter(this, android.R.layout.simple_spinner_item, new Font().getAllTurkishFonts(), "turkish");

            // Spinner
            controls.fontSpinner.setAdapter(fontAdapter);
            controls.fontSpinner.setSelection(PreferenceStore.getInstance(this).getTurkishFontSelectedItem());
            controls.fontSpinner.setOnItemSelectedListener(spinnerListener);

            // Text Size
            description.setTextSize(AppUtils.getLineHeightSetting(this));
            // Title and description both take the same stored value as their text size.
            titleView.setTextSize(AppUtils.getLineHeightSetting(this));

            // Text Size Listener
            FontSizeSeekListener fontSizeListener = new FontSizeSeekListener(this, controls, description, 16, 32, "turkish");

            // Converts the stored size to a seek bar position before the listener is attached.
            int sizeProgress = fontSizeListener.toProgress(AppUtils.getLineHeightSetting(this));
            controls.fontSeekBar.setProgress(sizeProgress);
            controls.fontSeekBar.setOnSeekBarChangeListener(fontSizeListener);

            View root = findViewById(R.id.audioPlayerActivity);

            // The picker is given only the description and root view, so the title's color is
            // applied separately here and in onThemeChanged.
            clickHandler = new ThemeColorPicker(this, controls, description, root);
            clickHandler.applyTheme(); // ilk çalıştırmada tema renkleri uygulanıyor

            clickHandler.applyTextColor(this.titleView);

            // All four color buttons share the one picker instance as their click handler.
            controls.whiteColorButton.setOnClickListener(clickHandler);
            controls.sepiaColorButton.setOnClickListener(clickHandler);
            controls.darkGreyColorButton.setOnClickListener(clickHandler);
            controls.blackColorButton.setOnClickListener(clickHandler);


            // The title text is captured once, at setup time.
            description.setCustomSelectionActionModeCallback(new TextSelectionCallback(clipboardManager, this, description, titleView.getText().toString()));

        } catch (Exception e) {
            e.printStackTrace();
            // In this dialog Retry reruns only loadMedia, while Cancel closes the activity.
            showContentErrorDialog("İçerik Açılamıyor", "Bu içeriğe şu an teknik bir sorun nedeniyle erişilemiyor.");
        }
    }

    /**
     * İçeriği oynatıcıya yükler.
     * Eğer içerik daha önce indirilmişse içerik storage'den alınır ve oynatıcıya yüklenir.
     * Eğer daha önce indirilmemişse eğer internet bağlantısı varsa oynatıcıya Url'deki dosyayı yüklemesini söyleriz.
     * İnternet bağlantısı yoksa bir hata uyarısı veririz.
     */
    private void loadMedia() {
        try {
            if (video != null) {
                // Copies the sync id into the id before the storage lookup, so the file path is
                // resolved against the sync id.
                video.setId(video.getSyncID());
                File contentFile = StorageUtils.getVideoFile(getApplicationContext(), video);

                // A downloaded file takes precedence; the network is checked only when no file
                // exists.
                if (contentFile != null && contentFile.exists()) {
                    placeHolder.setVisibility(View.GONE);
                    Track localTrack = new Track();
                    // "FILE_PATH" here and "URL_PATH" below tell the player view which kind of
                    // path the track holds.
                    localTrack.setLocation("FILE_PATH");

                    localTrack.setTitle(video.getBaslik());


                    localTrack.setPath(contentFile.getAbsolutePath());
                    // local track id
                    localTrack.setSyncID(video.getSyncID());
                    // The track id list is passed on along with the track.
                    playerView.setTrack(localTrack, trackIds);

                    // Eğer içerik indirilmişse çalsın
                    playerView.findViewById(R.id.btn_play).setOnClickListener(this::onLocalPlayClick);

                    // Otomatik oynatma ayarı açıksa
                    if (PreferenceStore.getInstance(getApplicationContext()).isPlayAutoStart()) {
                        // After 500 ms autoPlayLocal clicks the play button, firing the listener
                        // bound just above.
                        new Handler().postDelayed(this::autoPlayLocal, 500);
                    }

                } else {
                    // İçerik dosyası bulunamazsa

                    // 1. İnternet bağlantısı varsa dışarıdan dosyayı oynatıyoruz

                    if (AppUtils.isNetworkConnected(getApplicationContext())) {
                        // 1.2 Hücresel veri kullanım ayarına bakalım
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        // If this returns null although the connected check passed, the condition
                        // below is false and the remote track is loaded.
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                        // Only a non-Wi-Fi connection with mobile data turned off blocks playback;
                        // Wi-Fi, or mobile with the setting on, both load the remote track.
                        if (activeNetwork != null && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI
                                && !PreferenceStore.getInstance(getApplicationContext()).isUsageMobileNet()) {
                            placeHolder.setVisibility(View.VISIBLE);
                            // This dialog's positive button opens the settings screen instead of
                            // retrying.
                            showWifiSettingsDialog("Hücresel Veri Kullanımı Kapalı", "Aktif bir Wi-Fi bağlantısı yok. Uygulama ayarlarında, hücresel veri kullanımı 'Kapalı' olarak ayarlı. Hücresel veri kullanımını 'Açık' konumuna getirebilirsiniz.");
                        } else {
                            placeHolder.setVisibility(View.GONE);
                            Track track = new Track();
                            track.setLocation("URL_PATH");
                            track.setTitle(video.getBaslik());
                            // The remote path is taken from getSunucu2.
                            track.setPath(video.getSunucu2());
                            track.setSyncID(video.getSyncID());
                            playerView.setTrack(track, trackIds);

                            // Eğer içerik indirilmemişse download URL den sesi çalsın
                            playerView.findViewById(R.id.btn_play).setOnClickListener(this::onRemotePlayClick);

                            // Otomatik oynatma ayarı açıksa
                            if (PreferenceStore.getInstance(getApplicationContext()).isPlayAutoStart()) {
                                new Handler().postDelayed(this::autoPlayRemote, 500);
                            }
                        }

                    } else {
                        placeHolder.setVisibility(View.VISIBLE);
                        // Retry reruns loadMedia, so a restored connection is picked up on the
                        // next attempt.
                        showPlaybackErrorDialog("İnternete Bağlı Değilsiniz", "Bu içeriği dinleyebilmeniz için internet bağlantısı gerekmektedir.");
                    }
                }

            } else {
                // A null video is only logged; the placeholder is left as it was.
                AppLogger.log("içerik null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during loading shows the placeholder and the retry dialog.
            placeHolder.setVisibility(View.VISIBLE);
            showPlaybackErrorDialog("İçerik Yürütülemiyor", "Bu içeriğe şu an teknik bir sorun nedeniyle erişilemiyor.");
        }
    }

    /**
     * Both click handlers pass the view to the player view's handleClick; one is bound for
     * downloaded files and the other for remote ones.
     */
    private void onLocalPlayClick(View view) {
        playerView.handleClick(view);
    }

    private void autoPlayLocal() {
        // Simulates a tap so auto-start uses the same path as a user click.
        playerView.findViewById(R.id.btn_play).performClick();
    }

    private void onRemotePlayClick(View view) {
        playerView.handleClick(view);
    }

    private void autoPlayRemote() {
        playerView.findViewById(R.id.btn_play).performClick();
    }

    // калбек для кнопки
    public void playMedia(View view) {
        // Reruns the full load, rechecking for a downloaded file and the network, and rebinds the
        // play button.
        loadMedia();
    }

    /**
     * Audio içeriği paylaşır.
     * Eğer içerik daha önce indirilmişse bu dosya paylaşılır. Eğer dosya henüz indirilmemişse url paylaşılır
     */
    private void shareVideo() {
        // Uses the same file lookup as loadMedia, which has already copied the sync id into the
        // id.
        File contentFile = StorageUtils.getVideoFile(getApplicationContext(), video);


        if (contentFile != null && contentFile.exists()) {
            AppUtils.shareAudioFile(this, "Paylaş", contentFile, titleView.getText().toString(), "Sohbetname Android uygulaması ile paylaşıldı. \n\nGoogle Play'den indirebilirsiniz:\n\n https://play.google.com/store/apps/details?id=com.example.sohbetname");
            // Set after either branch, so the share menu item does nothing until the flag is
            // reset.
            shared = true;
        } else {
            // Dosya yoksa YouTube adresi paylaşılır
            String shareMessage = String.format("Sohbetname'deki bu sohbeti dinlemeni istiyorum:\n %s \n\n ", String.format("https://www.youtube.com/watch?v=%s", video.getYoutubeURL()));
            // The text carries a watch URL built from getYoutubeURL, and the screen title is
            // passed as the subject.
            AppUtils.shareTextOrImage(this, "Paylaş", null, shareMessage, titleView.getText().toString());
            shared = true;
            AppLogger.log("shareMessage: " + shareMessage);
        }
    }

    /**
     * Eğer içerik beğenilerde yoksa eklenmesi için kullanıcıya sorulur.
     * Eğer içerik zaten beğenilere eklenmişse içeriğin beğenilerden çıkarılması için kullanıcıya sorulur. (yes or No)
     */
    private void toggleLike() {
        try {
            if (video != null) {
                // A favorite record for the sync id means the item is liked; the choice of dialog
                // follows from that.
                Playlist favorite = AppDatabase.getInstance(this).getFavorite(video.getSyncID());

                if (favorite == null) {
                    // eğer yoksa eklesin
                    showAddFavoriteDialog(video.getSyncID());
                } else {
                    // eğer kayıtlıysa çıkarması için uyarıyoruz
                    showRemoveFavoriteDialog(video.getSyncID());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menüdeki beğeni ikonunu günceller
     *
     * @param menu - Menü nesnesi
     */
    private void updateLikeIcon(Menu menu) {
        try {
            if (video != null) {
                Playlist favorite = AppDatabase.getInstance(this).getFavorite(video.getSyncID());

                if (favorite == null) {
                    // Assumes the like action is item 0 of content_menu_rated; a different menu
                    // order would change another item's icon.
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu_like));
                } else {
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu_liked));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAddFavoriteConfirmed(int id, DialogInterface dialog, int which) {
        Playlist favorite = new Playlist();
        favorite.setContentID(id);
        // Stores seconds since the epoch as an int, for example 5,250 ms becomes 5 s.
        favorite.setRateDate((int) (System.currentTimeMillis() / 1000));
        AppDatabase.getInstance(this).addPlaylist(favorite);

        new SweetAlertDialog(AudioPlayer.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Başarıyla eklendi").show();
        // Updates the icon directly instead of calling updateLikeIcon, so no second database read
        // is made.
        menu.getItem(0).setIcon(ContextCompat.getDrawable(AudioPlayer.this, R.drawable.ic_menu_liked));
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.cancel();
        // finish is followed by the reverse transition so leaving looks like going back.
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onRetryLoad(DialogInterface dialog, int which) {
        // Both retry handlers rerun loadMedia, which rebuilds the track and play button binding.
        loadMedia();
    }

    private void onRetryPlay(DialogInterface dialog, int which) {
        loadMedia();
    }

    private static void onErrorCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void openSettings(DialogInterface dialog, int which) {
        // The dialog is left to close on its own; the settings screen opens on top.
        startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
    }

    private static void onSettingsCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onRemoveFavoriteConfirmed(int id, DialogInterface dialog, int which) {
        // Removes by content id, the same sync id used when the favorite was added.
        AppDatabase.getInstance(AudioPlayer.this).removeFromPlaylist(id);

        new SweetAlertDialog(AudioPlayer.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Başarıyla çıkarıldı").show();

        menu.getItem(0).setIcon(ContextCompat.getDrawable(AudioPlayer.this, R.drawable.ic_menu_like));
    }

    private static void onRemoveCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void showPlaybackErrorDialog(String title, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // setCancelable(false) makes the user choose a button; touching outside or back does
            // not dismiss it.
            alertDialogBuilder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Tekrar Dene", this::onRetryPlay);
            alertDialogBuilder.setNegativeButton("Vazgeç", AudioPlayer::onErrorCancel);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWifiSettingsDialog(String title, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Ayarlara Git", this::openSettings);
            alertDialogBuilder.setNegativeButton("Vazgeç", AudioPlayer::onSettingsCancel);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAddFavoriteDialog(int id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // The lambda captures the id, so the confirm handler works on the item shown when the
        // dialog opened.
        alertDialogBuilder.setTitle("Listeye Ekle").setMessage("Bu sohbeti beğenme listenize eklemek ister misiniz?").setCancelable(false).setPositiveButton("Evet", (dialog, which) -> onAddFavoriteConfirmed(id, dialog, which));
        alertDialogBuilder.setNegativeButton("Vazgeç", (dialog, which) -> onDialogCancel(dialog, which));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showRemoveFavoriteDialog(int id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Listeden Çıkar").setMessage("Bu sohbeti beğenme listenizden çıkarmak istiyor musunuz?").setCancelable(false).setPositiveButton("Evet", (dialog, which) -> onRemoveFavoriteConfirmed(id, dialog, which));
        alertDialogBuilder.setNegativeButton("Vazgeç", AudioPlayer::onRemoveCancel);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showContentErrorDialog(String title, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Tekrar Dene", this::onRetryLoad);
            // Unlike the other dialogs, cancelling here closes the activity, since no content
            // could be shown.
            alertDialogBuilder.setNegativeButton("Vazgeç", this::onExitConfirmed);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        // Must follow setContentView because initPlayer looks up views by id.
        initPlayer();
    }

    @Override
    public void onTrackEnded() {
        try {
            // After 500 ms, replaces this activity with one for the next track in the list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // if allTracks not null go next
                    if (trackIds != null && video != null) {
                        Intent intent = new Intent(getApplicationContext(), AudioPlayer.class);
                        AppLogger.log("getNext: " + getNextId(video.getSyncID()));
                        Videolar next = AppDatabase.getInstance(getApplicationContext()).findVideo(getNextId(video.getSyncID()));

                        // if track is not already playing go on
                        if (next != null && next.getSyncID() != video.getSyncID()) {
                            intent.putExtra("audioContent", next);
                            intent.putIntegerArrayListExtra("allTracks", trackIds);
                            // The current screen is closed and the new one started, so players do
                            // not pile up on the back stack.
                            AudioPlayer.this.finish();
                            startActivity(intent);
                        }
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.content_menu_rated, menu);
        this.menu = menu;
        // Posted so the database read and icon change run after the menu has been created and
        // returned.
        new Handler().post(() -> updateLikeIcon(menu));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFontChanged() {
        // Rebuilds the typeface from the stored name; the description is handled by the spinner
        // listener.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + AppUtils.getTurkishFontName(this) + ".ttf");
        this.titleView.setTypeface(typeface, Typeface.BOLD);
    }

    @Override
    public void onFontSizeChanged(int size) {
        // Keeps the title's size in step with the description when the seek bar changes.
        this.titleView.setTextSize(size);
    }

    @Override
    public void onThemeChanged() {
        this.clickHandler.applyTextColor(this.titleView);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; playback is then stopped only if the audio service is
        // running.
        super.onBackPressed();
        shared = false;
        overridePendingTransition(R.anim.open_main, R.anim.close_next);

        if (playerView != null && AppUtils.isServiceRunning(AudioService.class, this)) {
            AppLogger.log("AudioService class çalışıyordu. Sonlandırıldı.");

            playerView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the app off; playback is stopped only when the audio service is still running.
        settings.setAppOn(Boolean.FALSE);

        // stop the service if is used
        if (playerView != null && AppUtils.isServiceRunning(AudioService.class, this)) {
            AppLogger.log("AudioService class çalışıyordu. Sonlandırıldı.");

            playerView.stopPlayback();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button behaves like back, including the stop of playback.
                onBackPressed();
                break;

            case R.id.meviza_action_font:
                // Shows the font popup anchored by the menu item's id.
                controls.setAnimationStyle(R.style.MevizaPopupAnimation);
                controls.showAtAnchor(item.getItemId());
                break;

            case R.id.meviza_action_like:
                toggleLike();
                break;

            case R.id.meviza_action_share:
                // Ignored while shared is true, so repeated taps do not open several share sheets.
                if (!shared) {
                    shareVideo();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Recorded before super so the store reflects the change as the screen goes away.
        settings.setAppShown(Boolean.FALSE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        settings.setAppShown(Boolean.TRUE);
        // Resetting shared lets the user share again after returning from the share sheet.
        shared = false;
        super.onResume();
    }

    @Override
    public void onNext() {
        try {
            // Same flow as onTrackEnded: after 500 ms, moves to the next track if one exists.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // if allTracks not null go next
                    if (trackIds != null && video != null) {
                        Intent intent = new Intent(getApplicationContext(), AudioPlayer.class);
                        AppLogger.log("getNext: " + getNextId(video.getSyncID()));
                        Videolar next = AppDatabase.getInstance(getApplicationContext()).findVideo(getNextId(video.getSyncID()));

                        // if track is not already playing go on
                        if (next != null && next.getSyncID() != video.getSyncID()) {
                            intent.putExtra("audioContent", next);
                            intent.putIntegerArrayListExtra("allTracks", trackIds);
                            finish();
                            startActivity(intent);
                        }
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id after the given one, for example with [4, 7, 9] and id 7 it returns 9.
     */
    public Integer getNextId(Integer id) {
        int index = trackIds.indexOf(id);

        // For id 9 the index is 2 and 2+1 equals the size 3, so the fallback applies; an id not in
        // the list gives -1 and also falls back.
        if (index >= 0 && index+1 != trackIds.size()) {
            return trackIds.get(index+1);
        }

        // The current item's own id signals "no next", which the callers treat as no move.
        return video.getSyncID();
    }

    @Override
    public void onPrevious() {
        try {
            // Same flow as onNext, in the opposite direction through the list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // if allTracks not null go to previous
                    if (trackIds != null && video != null) {
                        Intent intent = new Intent(getApplicationContext(), AudioPlayer.class);
                        AppLogger.log("getPrev: " + getPreviousId(video.getSyncID()));
                        Videolar previous = AppDatabase.getInstance(getApplicationContext()).findVideo(getPreviousId(video.getSyncID()));

                        // if track is not already playing go on
                        if (previous != null && previous.getSyncID() != video.getSyncID()) {
                            intent.putExtra("audioContent", previous);
                            intent.putIntegerArrayListExtra("allTracks", trackIds);
                            finish();
                            startActivity(intent);
                        }
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id before the given one, for example with [4, 7, 9] and id 7 it returns 4.
     */
    public Integer getPreviousId(Integer id) {
        int index = trackIds.indexOf(id);

        // Index 0, the first item, or -1, an id not in the list, both fall back to the current
        // item's id.
        if (index > 0) {
            return trackIds.get(index-1);
        }

        return video.getSyncID();
    }
}
