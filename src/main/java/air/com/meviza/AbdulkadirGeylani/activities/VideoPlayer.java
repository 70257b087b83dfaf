/*
 * Shows one Videolar item passed in the launching intent: its getBaslik and getAciklama text, a
 * MevizaVideoPlayer, and a popup with font, size and color settings for the description. onCreate
 * calls setupPlayer, which reads the extra, wires the popup listeners and calls loadVideo.
 * loadVideo plays a copy stored on the device if there is one. Otherwise it streams getSunucu2
 * when the network and the mobile data preference allow, and if not it shows a dialog whose retry
 * button calls loadVideo again. The shared flag stops the share item from opening a second share
 * sheet until the activity resumes or goes back, and the player is released on pause and on back.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Font;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;
import air.com.meviza.AbdulkadirGeylani.videoplayer.MevizaVideoPlayer;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import logging.AppLogger;

import selection.TextSelectionCallback;

import app.settings.FontSizeSeekListener;
import app.settings.FontSpinnerListener;
import app.settings.ThemeColorPicker;

import app.settings2.AppUtils;
import app.settings2.FontSettingsPopup;
import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * The three listener callbacks apply typeface, size and text color changes to the title view,
 * which the popup listeners below are not given.
 */
public class VideoPlayer extends AppCompatActivity implements FontSizeSeekListener.FontSizeListener, FontSpinnerListener.FontChangeListener, ThemeColorPicker.ThemeChangeListener {

	private TextView title;
	private MevizaVideoPlayer videoPlayer = null;
	private Videolar videolar;
	/**
	 * Set once a share sheet is opened; while true the share menu item does nothing, and onResume
	 * and onBackPressed clear it.
	 */
	private Boolean shared = false;
	private FrameLayout contentPlaceHolder;
	/**
	 * Assigned in setupPlayer and then used by onPause, onResume and onDestroy to record whether
	 * the app is on and shown.
	 */
	private PreferenceStore sharedPreference;

	private ThemeColorPicker colorSetting;

	/**
	 * Tekrar dene dialogunu gosterir.
	 *
	 * @param title   String, Alert basligi.
	 * @param message String, Mesaj icerigi.
	 */
	private void showRetryDialog(String title, String message) {
		// Not cancelable, so the user must pick a button: retry runs loadVideo again, and the
		// negative button closes the dialog and finishes the activity.
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Tekrar Dene",
							(dialog, id) -> {
								// tekrar dene
								this.loadVideo();
							});

			alertDialogBuilder.setNegativeButton("Vazgeç",
					(dialog, id) -> {
						// eger diyor ise pencereyi kapat ve aktiviteyi sonlandir
						dialog.cancel();
						VideoPlayer.this.finish();
						// Called right after finish so the exit uses the same open_main/close_next
						// pair as onBackPressed.
						VideoPlayer.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Created only when a Videolar was received; onOptionsItemSelected shows it for the font menu
	 * item.
	 */
	private FontSettingsPopup popup;

	private void setupPlayer() {
		try {
			// Sets the entering animation; open_main/close_next is used on the way out.
			overridePendingTransition(R.anim.open_next, R.anim.close_main);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}

			sharedPreference = PreferenceStore.getInstance(this);
			// Marked on here and set back to false in onDestroy.
			sharedPreference.setAppOn(true);

			// When the "videoContent" extra is absent this is null, and the else branch below
			// shows the retry dialog instead of building the screen.
			videolar = (Videolar) getIntent().getSerializableExtra("videoContent");

			contentPlaceHolder = findViewById(R.id.video_place_holder);

			// app aldigi icerigi kontrol eder
			if (videolar != null) {

				title = findViewById(R.id.video_player_title);

				TextView videoDescription = findViewById(R.id.video_player_desc_content);

				videoPlayer = findViewById(R.id.videoplayer);

				if (actionBar != null)
					actionBar.setTitle(videolar.getBaslik());

				title.setText(videolar.getBaslik());

				videoDescription.setText(videolar.getAciklama());

				// set videoplayer content
				loadVideo();

				// Passed to the TextSelectionCallback at the end, which handles text selected in
				// the description.
				final ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

				popup = new FontSettingsPopup(this);
				videoDescription.setHighlightColor(ContextCompat.getColor(this, R.color.colorTextViewHighlighted));

				// Handles spinner picks for the description using the "turkish" font group; the
				// title follows through onFontChanged.
				FontSpinnerListener listener = new FontSpinnerListener(this, popup, videoDescription, "turkish");

				// The asset path is built from the stored font name, so a stored name X loads
				// fonts/X.ttf; the title gets the same face in bold.
				Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + AppUtils.getTurkishFontName(this) + ".ttf");

				videoDescription.setTypeface(typeface);
				title.setTypeface(typeface, Typeface.BOLD);

				FontSpinnerAdapter adapter = new FontSpinnerAdapter(
						this,
						android.R.layout.simple_spinner_item,
						new Font().getAllTurkishFonts(),
						"turkish"
				);

				popup.fontSpinner.setAdapter(adapter);

				// Restores the font the user picked earlier so the spinner matches the typeface
				// applied above.
				int savedFontPos = PreferenceStore.getInstance(this).getTurkishFontSelectedItem();
				popup.fontSpinner.setSelection(savedFontPos);

				popup.fontSpinner.setOnItemSelectedListener(listener);

				// Both views start at the stored size; later size changes reach the title only
				// through onFontSizeChanged.
				videoDescription.setTextSize(AppUtils.getLineHeightSetting(this));
				title.setTextSize(AppUtils.getLineHeightSetting(this));

				// The seek listener works on sizes 16 to 32, and toProgress converts the stored
				// size into the bar position.
				FontSizeSeekListener seekListener = new FontSizeSeekListener(this, popup, videoDescription, 16, 32, "turkish");

				int currentProgress = seekListener.toProgress(AppUtils.getLineHeightSetting(this));

				popup.fontSeekBar.setProgress(currentProgress);
				popup.fontSeekBar.setOnSeekBarChangeListener(seekListener);

				View decoratedView = findViewById(R.id.videoPlayerActivity);
				// The picker colors the description and the activity root; the title is not passed
				// in, so applyTextColor colors it separately.
				colorSetting = new ThemeColorPicker(this, popup, videoDescription, decoratedView);

				colorSetting.applyTheme();
				colorSetting.applyTextColor(title);


				// All four color buttons share one listener, which tells them apart itself.
				popup.whiteColorButton.setOnClickListener(colorSetting);
				popup.sepiaColorButton.setOnClickListener(colorSetting);
				popup.darkGreyColorButton.setOnClickListener(colorSetting);
				popup.blackColorButton.setOnClickListener(colorSetting);


				// The title text is read once here, so the selection callback keeps this value.
				videoDescription.setCustomSelectionActionModeCallback(new TextSelectionCallback(clipboard, this, videoDescription, title.getText().toString()));
			} else {
				showRetryDialog("İçerik Açılamıyor", "Bu içeriğe şu an teknik bir sorun nedeniyle erişilemiyor.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadVideo() {
		try {
			// Three outcomes: play a stored file, stream from the network, or show a dialog. Any
			// exception shows the placeholder and a dialog whose retry calls this method again.
			File localVideo = StorageUtils.getVideoFileByType(getApplicationContext(), videolar);

			// cihaza kayit edilen video varsa onu ac
			if (localVideo != null && localVideo.exists()) {
				// The placeholder is hidden whenever the player gets a source and shown whenever a
				// dialog replaces playback.
				contentPlaceHolder.setVisibility(View.GONE);

				AppLogger.log("Video content = " + Uri.parse(localVideo.getAbsolutePath()));

				videoPlayer.load(Uri.fromFile(localVideo).toString(), videolar.getBaslik(), false);
				// The thumbnail address is built from getYoutubeURL even for a local file.
				ImageLoader.getInstance().displayImage("https://img.youtube.com/vi/" + videolar.getYoutubeURL() + "/hqdefault.jpg", videoPlayer.thumbnail);

				// With auto-start on, autoPlayLocal runs 500 ms later on the thread that created
				// the Handler, here the main thread.
				if (PreferenceStore.getInstance(getApplicationContext()).isPlayAutoStart()) {
					Handler handler = new Handler();
					handler.postDelayed(this::autoPlayLocal, 500);
				}
			} else {
				// internet var mi yok mu varsa wifi ya da mobil data var mı
				if (AppUtils.isNetworkConnected(getApplicationContext())) {

					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// Only the active network's type is checked; if there is no active network,
					// isWiFi is false and the mobile data check below is skipped.
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					// isWiFi = true if we have wifi, false if not
					boolean isWiFi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

					// wifi baglantisi yok ise kullanici ayarlarina bakar
					if (activeNetwork != null && !isWiFi) {

						boolean isMobilUsageEnabled = PreferenceStore.getInstance(getApplicationContext()).isUsageMobileNet();
						// eğer wifi yoksa ve hücresel veri kullanımı kapalı ise
						if (!isMobilUsageEnabled) {
							contentPlaceHolder.setVisibility(View.VISIBLE);
							showMobileDataDialog("Hücresel Veri Kullanımı Kapalı",
									"Aktif bir Wi-Fi bağlantısı yok. Uygulama ayarlarında, hücresel veri kullanımı 'Kapalı' olarak ayarlı. Hücresel veri kullanımını 'Açık' konumuna getirebilirsiniz.");
							return;
						}
					}

					contentPlaceHolder.setVisibility(View.GONE);

					// Streaming uses the getSunucu2 address as the player source.
					String sunucu2VideoURL = videolar.getSunucu2();
					videoPlayer.load(sunucu2VideoURL, videolar.getBaslik(), false);
					ImageLoader.getInstance().displayImage("https://img.youtube.com/vi/" + videolar.getYoutubeURL() + "/hqdefault.jpg", videoPlayer.thumbnail);

					if (PreferenceStore.getInstance(getApplicationContext()).isPlayAutoStart()) {
						Handler handler = new Handler();
						handler.postDelayed(this::autoPlayStream, 500);
					}
				} else {
					contentPlaceHolder.setVisibility(View.VISIBLE);
					showNoInternetDialog("İnternete Bağlı Değilsiniz", "Bu videoyu izleyebilmeniz için internet bağlantısı gerekmektedir.");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			contentPlaceHolder.setVisibility(View.VISIBLE);
			showNoInternetDialog("Video Oynatılamıyor", "Bu içeriğe şu an teknik bir sorun nedeniyle erişilemiyor.");
		}
	}

	/**
	 * Taps the player's play button, so playback starts just as if the user had pressed it;
	 * autoPlayLocal does the same.
	 */
	private void autoPlayStream() {
		videoPlayer.playButton.performClick();
	}

	private void autoPlayLocal() {
		videoPlayer.playButton.performClick();
	}

	/**
	 * Tekrar dene dialogunu gosterir.
	 *
	 * @param title   String, Alert basligi.
	 * @param message String, Mesaj icerigi.
	 */
	private void showNoInternetDialog(String title, String message) {
		// Unlike showRetryDialog, the negative button here only closes the dialog and leaves the
		// activity open.
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Tekrar Dene",
							(dialog, id) -> {
								// tekrar dene
								loadVideo();
							});

			alertDialogBuilder.setNegativeButton("Vazgeç",
					(dialog, id) -> {
						// eger diyor ise pencereyi kapat ve aktiviteyi sonlandir
						dialog.cancel();
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The positive button opens SettingsActivity. The dialog is not dismissed or followed by a
	 * reload in this method.
	 */
	private void showMobileDataDialog(String title, String message) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Ayarlara Git",
							(dialog, id) -> {
								// eger diyor ise settings ekranina yonlendir
								Intent generalSettings = new Intent(getApplicationContext(), SettingsActivity.class);
								startActivity(generalSettings);
							});

			alertDialogBuilder.setNegativeButton("Vazgeç",
					(dialog, id) -> {
						// eger diyor ise pencereyi kapat
						dialog.cancel();
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onFontSizeChanged(int fontSize) {
		title.setTextSize(fontSize);
	}

	@Override
	public void onFontChanged() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + AppUtils.getTurkishFontName(this) + ".ttf");
		title.setTypeface(typeface, Typeface.BOLD);
	}

	@Override
	public void onBackPressed() {
		// The superclass finishes the activity first; the transition and the static player release
		// come after it.
		super.onBackPressed();
		shared = false;
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
		MevizaVideoPlayer.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupPlayer, because it looks up every view by id.
		setContentView(R.layout.activity_video_player);

		setupPlayer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.content_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the setAppOn(true) in setupPlayer.
		sharedPreference.setAppOn(false);
	}

	/**
	 * videoyu paylaşır.
	 */
	private void shareVideo() {
		// A stored file is shared as the file itself with a fixed message; otherwise a YouTube
		// watch link built from getYoutubeURL is shared as text. Either way shared becomes true.
		File localVideo = StorageUtils.getVideoFileByType(getApplicationContext(), videolar);

		// cihaza kayit edilmis video yoksa youtube url paylas
		if (localVideo != null && localVideo.exists()) {
			AppUtils.shareVideoFile(this, "Paylaş", localVideo, title.getText().toString(), "Nuvaro Android uygulaması ile paylaşıldı. \n\nGoogle Play'den indirebilirsiniz:\n\n https://play.google.com/store/apps/details?id=air.com.meviza.AbdulkadirGeylani");
			shared = true;
		} else {
			String youtubeUrl = String.format("https://www.youtube.com/watch?v=%s", videolar.getYoutubeURL());
			String msg = String.format("Nuvaro'daki bu videoyu izlemeni istiyorum:\n %s \n\n ", youtubeUrl);

			AppUtils.shareTextOrImage(this, "Paylaş", null, msg, title.getText().toString());

			shared = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.meviza_action_share:
				if (!shared)
					shareVideo();
				break;
			case R.id.meviza_action_font:
				popup.setAnimationStyle(R.style.MevizaPopupAnimation);
				// The menu item id is passed to showAtAnchor as the anchor.
				popup.showAtAnchor(item.getItemId());
				break;
			case android.R.id.home:
				this.onBackPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		// The player is released on every pause, so coming back relies on loadVideo or playMedia
		// to load it again.
		sharedPreference.setAppShown(false);
		super.onPause();
		MevizaVideoPlayer.release();
	}

	@Override
	protected void onResume() {
		sharedPreference.setAppShown(true);
		// Clears the share guard, so the share item works again after returning from a share
		// sheet.
		shared = false;
		super.onResume();
	}

	/**
	 * Takes a View, the form used for click handlers, and just reruns loadVideo.
	 */
	public void playMedia(View view) {
		this.loadVideo();
	}

	@Override
	public void onThemeChanged() {
		colorSetting.applyTextColor(title);
	}
}
