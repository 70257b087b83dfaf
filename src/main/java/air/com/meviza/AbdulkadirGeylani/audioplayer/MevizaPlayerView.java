/*
 * Audio control view that drives a playback service only through intents and shows its state from
 * local broadcasts. Clicks, seek-bar drags and media keys send action intents (PLAY with the Track
 * and contentIds, PAUSE, SKIP, REWIND, JUMP_TO, TOGGLE_PLAYBACK, STOP), each limited to this app's
 * package. A receiver registered at construction listens for AudioUpdate broadcasts and branches
 * on an integer "status" extra to update the time labels, seek bar and play/pause button. When the
 * auto-save preference is on, it also saves, restores or deletes a MediaBookmark for the current
 * track. setTrack must be called before play does anything, and playbackCallback is told about
 * end, next and previous statuses.
 */
package air.com.meviza.AbdulkadirGeylani.audioplayer;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.MediaBookmark;
import air.com.meviza.AbdulkadirGeylani.models.Track;
import air.com.meviza.AbdulkadirGeylani.services.AudioService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import data.AppDatabase;

import player.PlayerCallback;

import java.util.ArrayList;

import app.settings2.AppUtils;
import app.settings2.PreferenceStore;

import logging.AppLogger;

public class MevizaPlayerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Extra keys are prefixed with this class's full name so they are distinct from other extras
	 * in the PLAY intent.
	 */
	public static final String playingTrackExtra = MevizaPlayerView.class.getName() + ".service_playing_track";
	public static final String playingContentIdsExtra = MevizaPlayerView.class.getName() + ".service_playing_contentids";
	private SeekBar seekBar;
	private ProgressBar progressBar;
	private TextView currentDurationText;
	private TextView totalDurationText;
	private ImageButton playButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	/**
	 * Last value reported by the seek bar; fromPercent treats it as a percentage of duration.
	 */
	private int seekProgress;
	private Track track;
	private ArrayList<Integer> contentIds;
	/**
	 * duration and position are milliseconds taken from status-3 broadcasts; both stay 0 until the
	 * first one arrives.
	 */
	private int duration = 0;
	private int position = 0;

	/**
	 * Called on statuses 4, 6 and 7.
	 */
	public PlayerCallback playbackCallback = null;

	public MevizaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void resetProgress() {
		seekBar.setProgress(0);
		currentDurationText.setText(getContext().getString(R.string.play_initial_time));
	}

	/**
	 * Runs on status 5. It looks up the bookmark by the track's sync id and sends a JUMP_TO only
	 * when the saved position is above 0 and AudioService is running.
	 */
	private void resumeFromBookmark() {
		try {
			if (PreferenceStore.getInstance(getContext()).isAutoSavePosition() && track != null) {
				MediaBookmark bookmark = AppDatabase.getInstance(getContext()).getBookmark(track.getSyncID());

				if (bookmark != null) {
					AppLogger.log("Mediabookmark: " + bookmark.toString());

					if (bookmark.getLastSavePosition() > 0) {
						boolean isServiceRunning = AppUtils.isServiceRunning(AudioService.class, getContext());

						if (isServiceRunning) {
							AppLogger.log("Last save time: " + bookmark.getLastSavePosition());

							Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.JUMP_TO");
							intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());
							intent.putExtra(AudioService.JUMP_TO_POS_EXTRA, bookmark.getLastSavePosition());
							MevizaPlayerView.this.getContext().startService(intent);
						}

						// The buttons are shown again whenever a positive bookmark exists, even if
						// no jump was sent.
						showPlayButton();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Hides all three buttons behind the progress bar until a status broadcast or the end of a
	 * drag calls showPlayButton.
	 */
	private void showLoadingState() {
		progressBar.setVisibility(VISIBLE);
		playButton.setVisibility(GONE);
		nextButton.setVisibility(GONE);
		prevButton.setVisibility(GONE);
	}

	private void updateTimeLabels() {
		currentDurationText.setText(AppUtils.formatDuration(position));
		totalDurationText.setText(AppUtils.formatDuration(duration));
	}

	/**
	 * Runs on every status-3 update, so the stored position follows playback. For example,
	 * position 90000 on sync id 12 updates row 12 if it exists and inserts it otherwise.
	 */
	private void saveBookmark(int contentId) {
		try {
			if (PreferenceStore.getInstance(getContext()).isAutoSavePosition()) {
				MediaBookmark mediaBookmark = new MediaBookmark();
				mediaBookmark.setContentID(contentId);
				mediaBookmark.setLastSavePosition(position);

				MediaBookmark bookmark = AppDatabase.getInstance(getContext()).getBookmark(contentId);

				if (bookmark != null) { // varsa update et. yoksa yeni ekle.
					AppDatabase.getInstance(getContext()).updateBookmark(mediaBookmark);
				} else {
					AppDatabase.getInstance(getContext()).insertBookmark(mediaBookmark);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateSeekProgress() {
		seekBar.setProgress(toPercent(position));
	}

	private void hideSeekControls() {
		seekBar.setVisibility(INVISIBLE);
		currentDurationText.setVisibility(INVISIBLE);
		totalDurationText.setVisibility(INVISIBLE);
	}

	private void showSeekControls() {
		seekBar.setVisibility(VISIBLE);
		currentDurationText.setVisibility(VISIBLE);
		totalDurationText.setVisibility(VISIBLE);
	}

	/**
	 * Yüzde olarak dönüştürür.
	 *
	 * @param ms miliseconds
	 * @return int, ms değerinin yüzdesi.
	 */
	private int toPercent(int ms) {
		// Integer math truncates: position 45000 with duration 180000 gives 4500000 / 180000 = 25.
		// ms * 100 stays within int only up to 21,474,836 ms.
		return (ms * 100) / duration;
	}

	private int fromPercent(int percent) {
		// Inverse of toPercent: 25 percent of a 180000 ms track gives 45000 ms; percent * duration
		// has the same int limit.
		return (percent * duration) / 100;
	}

	/**
	 * Removes the bookmark so the next start of this track does not jump back.
	 */
	private void deleteBookmark(int contentId) {
		try {
			if (PreferenceStore.getInstance(getContext()).isAutoSavePosition()) {
				MediaBookmark bookmark = AppDatabase.getInstance(getContext()).getBookmark(contentId);

				if (bookmark != null) {
					AppDatabase.getInstance(getContext()).deleteBookmark(contentId);
				} else {
					AppLogger.log("Silinmek istenen Mediabookmark bulunamadı!");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showPlayButton() {
		progressBar.setVisibility(GONE);
		playButton.setVisibility(VISIBLE);
		nextButton.setVisibility(VISIBLE);
		prevButton.setVisibility(VISIBLE);
	}

	/**
	 * Each status picks which controls to show and which icon the play button gets. The button's
	 * tag mirrors the icon because onClick compares the tag, not the drawable.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int status = intent.getIntExtra("status", -1);

				// Progress update: stores position and duration, refreshes the labels and bar, and
				// saves the bookmark for the current track.
				if (status == 3) {
					position = intent.getIntExtra(AudioService.CURRENT_TRACK_TIME_EXTRA, 0);
					duration = intent.getIntExtra(AudioService.ALL_TRACK_PLAY_TIME_EXTRA, 0);

					updateTimeLabels();
					updateSeekProgress();

					if (MevizaPlayerView.this.track != null)
						saveBookmark(MevizaPlayerView.this.track.getSyncID());
				} else if (status == 1) {
					showPlayButton();

					playButton.setBackgroundResource(R.drawable.ic_menu_pause_download);
					playButton.setTag(R.drawable.ic_menu_pause_download);
				} else if (status == 2) {
					showPlayButton();

					playButton.setBackgroundResource(R.drawable.ic_menu_play_download);
					playButton.setTag(R.drawable.ic_menu_play_download);
				} else if (status == 4) {
					resetProgress();
					showPlayButton();

					// silme eski konumu
					if (MevizaPlayerView.this.track != null)
						deleteBookmark(track.getSyncID());

					playButton.setBackgroundResource(R.drawable.ic_menu_play_download);
					playButton.setTag(R.drawable.ic_menu_play_download);

					MevizaPlayerView.this.playbackCallback.onTrackEnded();
				} else if (status == 0) {
					showPlayButton();

					playButton.setBackgroundResource(R.drawable.ic_menu_play_download);
					playButton.setTag(R.drawable.ic_menu_play_download);
				} else if (status == 6) {
					resetProgress();
					showPlayButton();

					// silme eski konumu
					if (MevizaPlayerView.this.track != null)
						deleteBookmark(track.getSyncID());

					playButton.setBackgroundResource(R.drawable.ic_menu_play_download);
					playButton.setTag(R.drawable.ic_menu_play_download);

					MevizaPlayerView.this.playbackCallback.onNext();

					updateTimeLabels();
				} else if (status == 7) {
					resetProgress();
					showPlayButton();

					// silme eski konumu
					if (MevizaPlayerView.this.track != null)
						deleteBookmark(track.getSyncID());

					playButton.setBackgroundResource(R.drawable.ic_menu_play_download);
					playButton.setTag(R.drawable.ic_menu_play_download);

					MevizaPlayerView.this.playbackCallback.onPrevious();
				} else if (status == 5) {
					showSeekControls();
					showPlayButton();

					resumeFromBookmark();
				}
			}
		}
	};

	private void initViews() {
		try {

			// Inflates the layout into this view itself, so the lookups below search the inflated
			// children.
			inflate(getContext(), R.layout.view_meviza_player, this);

			progressBar = findViewById(R.id.progress_bar_player);
			playButton = findViewById(R.id.btn_play);
			prevButton = findViewById(R.id.btn_prev);
			nextButton = findViewById(R.id.btn_next);
			totalDurationText = findViewById(R.id.txt_total_duration);
			currentDurationText = findViewById(R.id.txt_current_duration);
			seekBar = findViewById(R.id.seek_bar);

			// The play button starts with a tag other than the pause drawable, so the first click
			// plays.
			playButton.setTag(R.drawable.ic_play_play);
			prevButton.setTag(R.drawable.ic_previous);
			nextButton.setTag(R.drawable.ic_next);

			playButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			prevButton.setOnClickListener(this);
			seekBar.setOnSeekBarChangeListener(this);

			// Registered in the constructor; it is removed in onDetachedFromWindow and
			// stopPlayback.
			registerUpdateReceiver();

			hideSeekControls();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The service chooses the next item; without a contentIds list nothing is sent.
	 */
	private void skipNext() {
		if (this.contentIds != null) { // liste yoksa bir anlami yok
			Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.SKIP");
			intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());

			MevizaPlayerView.this.getContext().startService(intent);
		}
	}

	/**
	 * Sends the track and its id list in one PLAY intent. The pause icon and tag are set as soon
	 * as it is sent, before any broadcast confirms playback.
	 */
	private void playTrack() {
		if (this.track == null) {
			AppLogger.log("CurrentAudio is null");
			return;
		}

		try {
			showLoadingState();

			Bundle extras = new Bundle();
			extras.putParcelable(MevizaPlayerView.playingTrackExtra, this.track);
			extras.putIntegerArrayList(MevizaPlayerView.playingContentIdsExtra, this.contentIds);

			Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.PLAY");
			intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());
			intent.putExtras(extras);

			MevizaPlayerView.this.getContext().startService(intent);

			playButton.setBackgroundResource(R.drawable.ic_menu_pause_download);
			playButton.setTag(R.drawable.ic_menu_pause_download);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void rewind() {
		if (this.contentIds != null) { // liste yoksa bir anlami yok
			Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.REWIND");

			intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());
			MevizaPlayerView.this.getContext().startService(intent);
		}
	}

	/**
	 * LocalBroadcastManager delivers only broadcasts sent inside this app's process.
	 */
	private void registerUpdateReceiver() {
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, new IntentFilter("air.com.meviza.AbdulkadirGeylani.audio.AudioUpdate"));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_play) {
			// The tag, not the icon, decides between PAUSE and a fresh PLAY.
			if (playButton.getTag().equals(R.drawable.ic_menu_pause_download)) {
				Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.PAUSE");
				intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());
				this.getContext().startService(intent);
			} else {
				playTrack();
			}
		} else if (view.getId() == R.id.btn_next) {
			skipNext();
		} else if (view.getId() == R.id.btn_prev) {
			rewind();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Play/pause and headset-hook keys send one TOGGLE_PLAYBACK and consume the event;
			// other keys go to the superclass.
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
				Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.TOGGLE_PLAYBACK");
				intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());
				this.getContext().startService(intent);

				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// seekProgress üzerine atanan degeri kaydediyoruz ve birazdan derdest ediyoruz
		seekProgress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Buttons stay hidden while the thumb is dragged.
		showLoadingState();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the final percentage to milliseconds, e.g. 50 on a 240000 ms track jumps to
		// 120000.
		try {
			Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.JUMP_TO");
			intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());
			intent.putExtra(AudioService.JUMP_TO_POS_EXTRA, fromPercent(this.seekProgress));

			MevizaPlayerView.this.getContext().startService(intent);

			showPlayButton();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * İstediğiniz meviza audio track ve bir sonraki oynatmalar için ID değerlerini seçmenizi sağlayan metottur.
	 *
	 * @param track       {@link Track} şu an oynatılan meviza ses kaydı objesi.
	 * @param contentIds  List of integer. Oynatma sırası için servise gönderilen içerik ID değerleri.
	 */
	public void setTrack(Track track, ArrayList<Integer> contentIds) {
		// Only stores the values; nothing is sent until play is pressed. A null contentIds makes
		// the next and previous buttons do nothing.
		this.track = track;
		this.contentIds = contentIds;
	}

	/**
	 * Oynatmayı durdurur ve güncelleme alıcısının kaydını siler.
	 */
	public void stopPlayback() {
		// After the receiver is removed, this view no longer reacts to service updates.
		try {
			Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.STOP");
			intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());

			this.getContext().startService(intent);

			LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.updateReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * MevizaPlayerView butonları üzerinde gerçekleşen tıklanmaları handle eder.
	 *
	 * @param view {@link View} gerçekleşen click eventi'nin view'i.
	 */
	public void handleClick(View view) {
		// Same branching as onClick, for callers that pass in a clicked view.
		if (view.getId() == R.id.btn_play) {
			// eger calıyor ise buton pause gorunurlugunde oluyor
			if (playButton.getTag().equals(R.drawable.ic_menu_pause_download)) {
				Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.action.PAUSE");
				intent.setPackage(MevizaPlayerView.this.getContext().getPackageName());
				this.getContext().startService(intent);
			} else {
				playTrack();
			}
		} else if (view.getId() == R.id.btn_next) {
			skipNext();
		} else if (view.getId() == R.id.btn_prev) {
			rewind();
		}
	}
}
