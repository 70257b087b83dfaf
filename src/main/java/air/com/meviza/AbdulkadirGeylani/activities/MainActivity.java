/*
 * Main menu screen that routes taps to the app's content screens and reacts to push notifications,
 * notification counts and storage setup. Push extras on the launch or new intent are read by a
 * two-second PushNavigationTimer, which dispatches on notifyType. Stored content opens straight
 * away. Content not yet in the database is fetched by a background task whose result comes back
 * through onVideoLoaded or onAudioLoaded. Every onResume runs checkStoragePath, which reconciles
 * the saved storage location with the app-specific external directory, may ask for write
 * permission, and feeds startStorageCheck and the one-time file scanner start. The flags paused,
 * storageCheckRunning and the PreferenceStore values tie these lifecycle steps together.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;
import air.com.meviza.AbdulkadirGeylani.services.AppFileScannerService;
import air.com.meviza.AbdulkadirGeylani.tooltip.Tooltip;
import air.com.meviza.AbdulkadirGeylani.ui.NotificationBadge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.settings2.AppUtils;
import app.settings2.MessageDialogTask;
import app.settings2.PermissionUtils;
import app.settings2.PreferenceStore;
import app.settings2.RateManager;
import app.settings2.StorageUtils;

import app.sync.MainOgutNotifyCheckTask;
import tasks.VideoLookupTask;

import logging.AppLogger;

import data.AppDatabase;

import listeners.AudioLoadListener;
import listeners.VideoLoadListener;

import helpers.AdsHelper;

import java.io.File;

/**
 * Acts as its own touch listener for button highlighting, as the tooltip callback, and as the load
 * listener handed to the notification lookup tasks.
 */
public class MainActivity extends AppCompatActivity
		implements View.OnTouchListener,
		Tooltip.Callback,
		AudioLoadListener,
		VideoLoadListener {

	/**
	 * Only the five menu buttons get the highlight touch listener; liveScreenButton only runs the
	 * image fade cycle.
	 */
	private ImageButton hayatButton, eserlerButton, dualarButton, ogutlerButton, mevizaButton, liveScreenButton;
	private PreferenceStore prefs;
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Set together with storageCheckRunning in startStorageCheck and cleared in onPostExecute, so
     * at most one StorageCheckTask is started through startStorageCheck at a time.
     */
    private AsyncTask<Void, Void, Boolean> storageCheckTask;
    private boolean storageCheckRunning;

	private AppDatabase database;
	private NotificationBadge notifyBadge;
	private AdsHelper sideMenu;
	/**
	 * True for about 2000 ms after a first back press; a second press in that window closes the
	 * screen.
	 */
	boolean backPressedOnce = false;
	private Tooltip.ClosePolicy tooltipClosePolicy = Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME;

    /**
     * Set in onPause and cleared in onResume; StorageCheckTask.onPostExecute returns early while
     * it is true.
     */
    private boolean paused = false;

	/**
	 * super.dispatchTouchEvent is not called here, so whether the layout's views receive touches
	 * depends on what the controller's dispatchTouchEvent does. sideMenu must therefore be set
	 * before the first touch, which initViews does first.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touch events are routed through the side menu controller.
		return this.sideMenu.getController().dispatchTouchEvent(event);
	}

	/**
	 * Setting ShowLiveHelpTip to true stops showLiveTooltip from showing the hint again, because
	 * it only shows when that flag is false.
	 */
	public void liveScreenOnClick(View view) {
		startActivity(new Intent(getBaseContext(), LiveScreensActivity.class));
		PreferenceStore.getInstance(getApplicationContext()).setShowLiveHelpTip(true);
	}

	/**
	 * Ids not matched by a case do nothing; mevizaMoreIcon opens the side menu instead of starting
	 * an activity.
	 */
	public void mainMenuClick(View view) {
		switch (view.getId()) {
			case R.id.dualarImageButton:
				startActivity(new Intent(this, DualarVirdler.class));
				break;
			case R.id.eserlerImageButton:
				startActivity(new Intent(this, SesliKitaplarActivity.class));
				break;
			case R.id.hayatImageButton:
				startActivity(new Intent(this, HayatiEserleriActivity.class));
				break;
			case R.id.ogutlerImageButton:
				startActivity(new Intent(this, AltinOgutlerActivity.class));
				break;
			case R.id.mevizaImageButton:
				startActivity(new Intent(this, MevizaActivity.class));
				break;
			case R.id.mevizaNotifyIcon:
				startActivity(new Intent(this, NotificationsActivity.class));
				break;
			case R.id.mevizaMoreIcon:
				sideMenu.getController().open(1);
				break;
		}
	}

	/**
	 * An open side menu takes priority, so a back press first closes it without arming the exit
	 * flag.
	 */
	@Override
	public void onBackPressed() {
		if (sideMenu.getController().isOpen()) {
			sideMenu.getController().close();
			return;
		}

		if (backPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.backPressedOnce = true;
		Toast.makeText(this, "Çıkmak için tekrar basın", Toast.LENGTH_SHORT).show();

		// Example: a press at t=0 sets the flag and shows the toast; a press at t=1500 ms calls
		// super and leaves, while a press at t=2500 ms finds the flag reset and starts over.
		new Handler().postDelayed(this::resetBackPressed, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// All view, database and preference setup happens here, so the lifecycle methods below
		// rely on these fields being set.
		initViews();
	}

	/* Private Methods */
	private void initViews() {
		try {
			// Created before anything else because dispatchTouchEvent and onBackPressed call its
			// controller without a null check.
			this.sideMenu = new AdsHelper(this, this,false);
			this.database = AppDatabase.getInstance(this);
			this.prefs = PreferenceStore.getInstance(this);
			// Paired with setAppOn(false) in onDestroy.
			this.prefs.setAppOn(true);
			this.hayatButton = findViewById(R.id.hayatImageButton);
			this.hayatButton.setOnTouchListener(this);

			this.eserlerButton = findViewById(R.id.eserlerImageButton);
			this.eserlerButton.setOnTouchListener(this);

			this.dualarButton = findViewById(R.id.dualarImageButton);
			this.dualarButton.setOnTouchListener(this);

			this.ogutlerButton = findViewById(R.id.ogutlerImageButton);
			this.ogutlerButton.setOnTouchListener(this);

			this.mevizaButton = findViewById(R.id.mevizaImageButton);
			this.mevizaButton.setOnTouchListener(this);

			this.liveScreenButton = findViewById(R.id.liveScreenImageButton);

			Animation animationFromLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
			Animation animationFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
			// Buttons alternate between left and right slide-ins, top to bottom.
			this.hayatButton.startAnimation(animationFromLeft);
			this.eserlerButton.startAnimation(animationFromRight);
			this.dualarButton.startAnimation(animationFromLeft);
			this.ogutlerButton.startAnimation(animationFromRight);
			this.mevizaButton.startAnimation(animationFromLeft);

			Tooltip.dbg = false;
			int canliEkranlar[] = { R.drawable.btn_live_screens, R.drawable.btn_live_screens_kabe, R.drawable.btn_live_screens_medine };
			// loop is true, so the three live-screen images cycle for as long as the view keeps
			// animating.
			animateButtonLoop(liveScreenButton, canliEkranlar, 0, true);

			showLiveTooltip();

			View notifyView = findViewById(R.id.mevizaNotifyIcon);
			this.notifyBadge = new NotificationBadge(this, notifyView);

			// Fires onFinish after about 2000 ms; its ticks are ignored, so it is only a delayed
			// reading of the launch intent's push extras.
			PushNavigationTimer pushTimer = new PushNavigationTimer(getIntent(), 2000, 1000);
			pushTimer.start();

			// Uygulama oylama isteği için yapılandırma
			RateManager.configure(new RateManager.RateConfig(3, 5));
			RateManager.attachActivity(this);
			RateManager.showIfNeeded(this, R.style.AlertDialogAppRate);

			AppUtils.isNetworkConnected(this);

		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	private void resetBackPressed() {
		this.backPressedOnce = false;
	}

	// Cycles the button through the given images with a fade in/out, optionally looping.
	private void animateButtonLoop(ImageButton button, int[] images, int index, boolean loop) {
		try {
			button.setVisibility(View.INVISIBLE);
			button.setImageResource(images[index]);

			Animation fadeIn = new AlphaAnimation(0.3F, 1.0F);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(500);

			Animation fadeOut = new AlphaAnimation(1.0F, 0.3F);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(1000);
			fadeOut.setDuration(1000);

			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation.addAnimation(fadeOut);
			animation.setRepeatCount(1);
			button.setAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation finished) {
					// Advances while images remain, otherwise restarts at 0 only if loop is set.
					// Example with three images: 0, 1, 2, then 0 again when loop is true. Each
					// call returns before the animation ends, so the chain does not grow the
					// stack.
					if (images.length - 1 > index) {
						animateButtonLoop(button, images, index + 1, loop);
					} else if (loop) {
						animateButtonLoop(button, images, 0, true);
					}
				}

				@Override
				public void onAnimationRepeat(Animation repeated) {

				}

				@Override
				public void onAnimationStart(Animation started) {

				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not cancelable by back or outside touch. The retry button calls openVideoNotification again
	 * with the same notification, which can bring this dialog back if the device is still offline.
	 */
	private void showVideoRetryDialog(String title, String message, final Bildirimler bildirim){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title)
					.setMessage(message)
					.setCancelable(false)

					.setPositiveButton("Tekrar Dene", (dialog, which) -> {
                        try {
                            openVideoNotification(bildirim);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    });
            builder.setNegativeButton("Vazgeç", (dialog, id) -> dialog.cancel());

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Audio counterpart of showVideoRetryDialog; retry calls openAudioNotification.
	 */
	private void showAudioRetryDialog(String title, String message, final Bildirimler bildirim){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title)
					.setMessage(message)
					.setCancelable(false)

					.setPositiveButton("Tekrar Dene", (dialog, which) -> {
                        try {
                            openAudioNotification(bildirim);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    });
            builder.setNegativeButton("Vazgeç", (dialog, id) -> dialog.cancel());

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A local hit marks the notification "old", saves it and opens VideoPlayer at once. A miss
	 * needs a network connection to start MainOgutNotifyCheckTask with this activity as listener;
	 * without one the retry dialog is shown. Only the local-hit path marks the notification old
	 * here.
	 */
	private void openVideoNotification(Bildirimler bildirim){

		try {

            // The notification's content value is the key for the stored video lookup.
            Videolar video = database.findVideo(bildirim.getNotifyContent());
            if(video != null) {
				AppLogger.debug("Video varsa: " + video.getSunucu2());
                bildirim.setNotifyStatus("old");
                database.updateNotify(bildirim);
                Intent intent = new Intent(this, VideoPlayer.class);
                intent.putExtra("videoContent", video);
                startActivity(intent);
            }
            else{

                if(AppUtils.isNetworkConnected(getApplicationContext())){
                    MainOgutNotifyCheckTask notificationContentTask = new MainOgutNotifyCheckTask(this, database);
					notificationContentTask.listener = this;
					notificationContentTask.execute(bildirim);
                }
                else{
                    showVideoRetryDialog("İnternete Bağlı Değilsiniz",
                            "Bildirimi görüntülemek için internet bağlantısı gerekmektedir.",
                            bildirim);
                }
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

    /**
     * Same flow as openVideoNotification but opens AudioPlayer under "audioContent". The lookup
     * task gets a service URL chosen by the notification type, and failures here also show a
     * message dialog.
     */
    private void openAudioNotification(Bildirimler bildirim){

		try {

            // Audio items are looked up through findVideo and carried as Videolar objects.
            Videolar video = database.findVideo(bildirim.getNotifyContent());
            if(video != null) {
                bildirim.setNotifyStatus("old");
                database.updateNotify(bildirim);
                Intent intent = new Intent(this, AudioPlayer.class);
                intent.putExtra("audioContent", video);
                startActivity(intent);
            }
            else{
                if(AppUtils.isNetworkConnected(getApplicationContext())){
                    VideoLookupTask notificationContentTask = new VideoLookupTask(this, database, AppUtils.getServiceUrl(bildirim.getNotifyType()), bildirim.getNotifyType());
					notificationContentTask.listener = this;
					notificationContentTask.execute(bildirim);
                }
                else{
                    showAudioRetryDialog("İnternete Bağlı Değilsiniz",
                            "Bildirimi görüntülemek için internet bağlantısı gerekmektedir.",
                            bildirim);
                }
            }
		} catch (Exception e) {
            e.printStackTrace();
            MessageDialogTask.show(this, "Bildirim görüntülenemiyor",
                    "Bildirimlerde oluşan teknik bir sorun nedeniyle bu içerik görüntülenemiyor.", false);
		}
	}

	/**
	 * Marks the notification "old" before launching, then opens its image URL field with
	 * ACTION_VIEW, leaving the choice of handler to the system.
	 */
	private void openYoutubeNotification(Bildirimler bildirim){
		try {
			Boolean isAppInstalled = AppUtils.isPackageInstalled(this, "com.google.android.youtube");

            bildirim.setNotifyStatus("old");
            database.updateNotify(bildirim);

			if (isAppInstalled) {
				AppLogger.info("Youtube Application is already installed.");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( bildirim.getNotifyImageURL() )));
			} else {
				AppLogger.info("Youtube Application is not currently installed.");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( bildirim.getNotifyImageURL() )));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing happens when no location is saved, or when the saved path contains the package name
	 * but no app-specific directory exists. update is true unless the saved path equals the
	 * app-specific directory exactly. Without write permission the user is either shown the
	 * rationale or moved to the app-specific directory. With permission, or with no update needed,
	 * a newer platform gets the app-specific path saved. Otherwise the storage check runs and the
	 * scanner starts once.
	 */
	private void checkStoragePath() {
        try {
			String storagePath = this.prefs.getAppLocation();

			File appSpecificDir = this.getExternalFilesDir(null); // app specific

			boolean storagePathExist = storagePath != null;
			boolean storagePathAppSpec = storagePathExist && storagePath.contains("air.com.meviza");
			boolean appSpecCreated = appSpecificDir != null;

			if (storagePathExist && (!storagePathAppSpec || appSpecCreated)) {

				boolean update = !(storagePathAppSpec &&
							storagePath.equals(appSpecificDir.getAbsolutePath()));

                // Example: saved path "/sdcard/x", no permission, no rationale. The location
                // becomes the app-specific directory and a check starts. On the next resume the
                // paths match, update is false, and the last branch runs the check and the
                // one-time scanner start.
                if(update && !PermissionUtils.hasStoragePermission(this)){

                    if(PermissionUtils.shouldShowRationale(this))
					{
                        showStorageRationale(appSpecificDir);
					}
                    else
                    {
						if(appSpecificDir != null) {
							this.prefs.setAppLocation(appSpecificDir.getAbsolutePath());
							startStorageCheck();
						}
						else{
							this.prefs.setAppLocation(null);
						}
                    }

                }
				else
				{
					// SDK_INT above P means API 29 or later; this branch only saves the new path
					// and starts no check until a later resume finds the paths equal.
					if(update && Build.VERSION.SDK_INT > Build.VERSION_CODES.P){

						if(appSpecificDir != null)
							this.prefs.setAppLocation(appSpecificDir.getAbsolutePath());
					}
					else {
						startStorageCheck();
						// The fileServiceStarted flag limits the scanner start to one time while
						// it stays true, and it waits until the database exists.
						if(PreferenceStore.getInstance(this).isDatabaseCreated() && !this.prefs.isFileServiceStarted()){

							startFileScanner();
							this.prefs.setFileServiceStarted(true);
						}
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The field is cleared so it does not point at a dismissed dialog. The permission result
	 * arrives in onRequestPermissionsResult with request code 1.
	 */
	private void onStorageRationaleOk(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.dialog = null;
		this.requestStoragePermission();
	}

	/**
	 * Declining falls back to the app-specific directory, as the no-rationale branch of
	 * checkStoragePath does. With no such directory the saved location is set to null, so
	 * checkStoragePath does nothing until a location is saved again.
	 */
	private void onStorageRationaleNo(File appSpecificDir, DialogInterface dialog, int which) {

		dialog.dismiss();
		this.dialog = null;

		if(appSpecificDir != null) {
			this.prefs.setAppLocation(appSpecificDir.getAbsolutePath());
			startStorageCheck();
		}
		else{
			this.prefs.setAppLocation(null);
		}
	}

	/**
	 * Request code 1 must match the value onRequestPermissionsResult tests for.
	 */
	private void requestStoragePermission() {
		ActivityCompat.requestPermissions(
				this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				1);

		this.prefs.setStoragePermissionDialogPresented();
	}

    /**
     * Non-cancelable, so one of the two buttons must be chosen to close it.
     */
    private void showStorageRationale(File appSpecificDir) {

		this.dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
				.setMessage(R.string.storage_permission_rationale)
				.setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialogInterface, which) -> onStorageRationaleOk(dialogInterface, which))
                .setNegativeButton(android.R.string.no,
                        (dialogInterface, which) -> onStorageRationaleNo(appSpecificDir, dialogInterface, which))
                .create();

		this.dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try{

            // Starts the scanner on a fresh grant when it has not started yet and the database
            // exists; the inner check repeats the started test before flipping the flag.
            if(!this.prefs.isFileServiceStarted() && (requestCode == 1) &&
                    grantResults.length > 0 &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED)){

                if(PreferenceStore.getInstance(this).isDatabaseCreated() && !this.prefs.isFileServiceStarted()){

					startFileScanner();
					this.prefs.setFileServiceStarted(true);
                }
            }

			if (requestCode == 1) {

				// Here a grant needs exactly one result entry, while the block above only needs at
				// least one.
				boolean granted = grantResults.length == 1 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED;

				if(granted) {
					// A granted permission may not make the media root writable at once; the toast
					// asks for a restart, and the storage check runs anyway.
					if (!canWriteStorage()) {

						Toast.makeText(this, R.string.storage_permission_please_restart, Toast.LENGTH_LONG).show();
					}

					startStorageCheck();
				}
                else{
                    // A denial falls back to the app-specific directory, or to a null location
                    // when none exists.
                    File appSpecificDir = this.getExternalFilesDir(null); // app specific

                    if(appSpecificDir != null) {
                        this.prefs.setAppLocation(appSpecificDir.getAbsolutePath());
                        startStorageCheck();
                    }
                    else{
                        this.prefs.setAppLocation(null);
                    }
                }
			}
		}
        catch (Resources.NotFoundException e){
			e.printStackTrace();
		}
	}

    // can we write to the configured media root?
	private boolean canWriteStorage() {

		String path = StorageUtils.getBasePath(this);

		if(path != null) {

			try {

				File root = new File(path);

				if (!root.exists()) {
					if (!StorageUtils.createMediaRoot(this))
						return false; // can't write
				}

				File test = new File(root, "" + System.currentTimeMillis());

				if (test.createNewFile()) {

					if (test.delete()) {
						return true; // can write
					}
				}

			} catch (Exception e) {
			}
		}

		return false; // can't write
	}

	/**
	 * Each instance holds the intent it was given. onFinish reads the push extras once the
	 * countdown ends, so the screen is up before the target activity starts.
	 */
	private class PushNavigationTimer extends CountDownTimer {

		private Intent intent;

		PushNavigationTimer(Intent intent, long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);

			this.intent = intent;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {

			try {

				// Launches without the extra default to false and do nothing.
				boolean fromPush = intent.getBooleanExtra("fromPush", false);
				intent.removeExtra("fromPush"); // opened once, not again when the screen is re-created

				if (fromPush) {

					String notifyType = intent.getStringExtra("notifyType");
					Bildirimler bildirim = (Bildirimler) intent.getSerializableExtra("notifyContent");

					// A null notifyType makes the string switch throw NullPointerException, which
					// the catch below logs. Unknown types match no case and are ignored. Every
					// case except "download" needs the serialized notification.
					switch (notifyType) {
						case "youtube":
							if (bildirim != null) {
								openYoutubeNotification(bildirim);
							} else {
								AppLogger.debug("Bildirim nesnesi null döndü.");
							}
							break;
						case "gunyetuttalibin":
						case "genelbildirimler":
						case "sohbetler":
							if (bildirim != null) {
								openAudioNotification(bildirim);
							} else {
								AppLogger.debug("Bildirim nesnesi null döndü.");
							}
							break;
						case "hikmetlisozler":
							if (bildirim != null) {
								Intent hikmetlisozlerIntent = new Intent(MainActivity.this, HikmetliSozlerActivity.class);
								hikmetlisozlerIntent.putExtra("bildirimContent", bildirim);
								startActivity(hikmetlisozlerIntent);
							} else {
								AppLogger.debug("Bildirim nesnesi null döndü.");
							}
							break;
						case "altinogutler":
							if (bildirim != null) {
								openVideoNotification(bildirim);
							} else {
								AppLogger.debug("Bildirim nesnesi null döndü.");
							}
							break;
						case "download":
							// "download" opens DownloadsActivity with its own fromPush flag and no
							// notification object.
							Intent downloadIntent = new Intent(MainActivity.this, DownloadsActivity.class);
							downloadIntent.putExtra("fromPush", true);
							startActivity(downloadIntent);
							break;
					}
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Each new intent gets its own timer, so a push arriving while this screen is open is
		// handled with the same delay as at launch.
		PushNavigationTimer pushNavigationTimer = new PushNavigationTimer(intent, 2000,1000);
		pushNavigationTimer.start();
	}

	/**
	 * Runs the folder setup off the main thread. It keeps the application context rather than the
	 * activity, and reports through onPostExecute.
	 */
	private class StorageCheckTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Written in doInBackground and read in onPostExecute to tell a missing media root apart
		 * from a failed folder.
		 */
		private boolean storageMissing;
		private final Context context;

        StorageCheckTask(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {

			try {

				// make sure media root is available
				String path = StorageUtils.getBasePath(this.context);

				// A null base path means no media root; the task stops before creating any folder.
				if (path == null) {

					// no media root available
					storageMissing = true;

					return false;
				}

				// ensure cilaulhatir folder exists in media root to scan
				boolean cilaulhatirExists = StorageUtils.ensureSubdirectory(
						this.context, "cilaulhatir");

				// ensure fethurrabbani folder exists in media root to scan
				boolean fethurrabbaniExists = StorageUtils.ensureSubdirectory(
						this.context, "fethurrabbani");

				// ensure sirrulesrar folder exists in media root to scan
				boolean sirrulesrarExists = StorageUtils.ensureSubdirectory(
						this.context, "sirrulesrar");

				// ensure futuhulgayb folder exists in media root to scan
				boolean futuhulgaybExists = StorageUtils.ensureSubdirectory(
						this.context, "futuhulgayb");

				// ensure gunyetuttalibin folder exists in media root to scan
				boolean gunyetuttalibinExists = StorageUtils.ensureSubdirectory(
						this.context, "gunyetuttalibin");

				// ensure siraculvehhac folder exists in media root to scan
				boolean siraculvehhacExists = StorageUtils.ensureSubdirectory(
						this.context, "siraculvehhac");

				// ensure minhaculabidin folder exists in media root to scan
				boolean minhaculabidinExists = StorageUtils.ensureSubdirectory(
						this.context, "minhaculabidin");

				// ensure muzekkinnufus folder exists in media root to scan
				boolean muzekkinnufusExists = StorageUtils.ensureSubdirectory(
						this.context, "muzekkinnufus");

				// ensure tezkiretulevliya folder exists in media root to scan
				boolean tezkiretulevliyaExists = StorageUtils.ensureSubdirectory(
						this.context, "tezkiretulevliya");

				// ensure kalplerinkesfi folder exists in media root to scan
				boolean kalplerinkesfiExists = StorageUtils.ensureSubdirectory(
						this.context, "kalplerinkesfi");

				// ensure ihyauulumiddin folder exists in media root to scan
				boolean ihyauulumiddinExists = StorageUtils.ensureSubdirectory(
						this.context, "ihyauulumiddin");

				// ensure altinogutler folder exists in media root to scan
				boolean altinogutlerExists = StorageUtils.ensureSubdirectory(
						this.context, "altinogutler");

				// ensure hakyolcusunundusturlari folder exists in media root to scan
				boolean hakyolcusunundusturlariExists = StorageUtils.ensureSubdirectory(
						this.context, "hakyolcusunundusturlari");

				// Every ensureSubdirectory call above runs even after an earlier one fails,
				// because each is its own statement. The result is true only when all thirteen
				// folders exist.
				return (cilaulhatirExists && fethurrabbaniExists && sirrulesrarExists
						&& futuhulgaybExists && gunyetuttalibinExists
						&& siraculvehhacExists && minhaculabidinExists && muzekkinnufusExists
						&& tezkiretulevliyaExists && kalplerinkesfiExists
						&& ihyauulumiddinExists && altinogutlerExists && hakyolcusunundusturlariExists);

			} catch (Exception ex) {
                ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean foldersReady) {

			// Cleared before the paused check, so a later startStorageCheck can run even if this
			// result is ignored.
			MainActivity.this.storageCheckTask = null;
			MainActivity.this.storageCheckRunning = false;

			// nothing more to do while the activity is paused
			if (MainActivity.this.paused) {
				return;
			}

			// A false result is only logged, and only when the media root itself was missing; no
			// dialog or retry follows.
			if (!foldersReady) {

				if (this.storageMissing) {

					AppLogger.debug("no storage mounted, nothing we can do...");
				}
			}

		}
 	}

    /**
     * Guarded by storageCheckRunning, so repeated calls from onResume and the permission callbacks
     * start at most one task until it finishes.
     */
    private void startStorageCheck() {

		if (this.storageCheckRunning) {
			return;
		}

		this.storageCheckRunning = true;

		this.storageCheckTask = new StorageCheckTask(this);
		this.storageCheckTask.execute();
	}

	/**
	 * Callers set fileServiceStarted right after this, which keeps later calls from starting the
	 * service again.
	 */
	private void startFileScanner() {

		startService(new Intent(this, AppFileScannerService.class));
	}

	/* Show tooltip over live channels*/
	private void showLiveTooltip() {

		Tooltip.TooltipView tooltip;

		// The flag is set to true by onTooltipClose and liveScreenOnClick, so the hint appears
		// until one of those runs.
		Boolean showHelpTip = PreferenceStore.getInstance(getApplicationContext()).isShowLiveHelpTip();

		if (!showHelpTip) {

			// Anchored below the live screen button, with id 101, the class-level close policy, a
			// 7000 value passed with it, and a 2000 activate delay.
			tooltip = Tooltip.make(this, new Tooltip.Builder(101)
					.anchor(this.liveScreenButton, Tooltip.Gravity.BOTTOM)
					.closePolicy(this.tooltipClosePolicy, 7000)
					.text("Buradan canlı yayınları izleyebilirsiniz")
					.withStyleId(R.style.ToolTipLayoutCustomStyle)
					.fadeDuration(200)
					.fitToScreen(false)
					.activateDelay(2000)
					.withCallback(this)
					.floatingAnimation(Tooltip.AnimationBuilder.SLOW)
					.showDelay(400)
					.build());

			tooltip.show();
		}
	}

	/**
	 * Tints the touched menu button on finger-down; views with other ids are left alone.
	 */
	private void highlightButton(View btn) {

		switch (btn.getId()) {
			case R.id.hayatImageButton:
				this.hayatButton.setColorFilter(Color.parseColor("#30e4ff"));
				break;
			case R.id.eserlerImageButton:
				this.eserlerButton.setColorFilter(Color.parseColor("#30e4ff"));
				break;
			case R.id.dualarImageButton:
				this.dualarButton.setColorFilter(Color.parseColor("#30e4ff"));
				break;
			case R.id.ogutlerImageButton:
				this.ogutlerButton.setColorFilter(Color.parseColor("#30e4ff"));
				break;
			case R.id.mevizaImageButton:
				this.mevizaButton.setColorFilter(Color.parseColor("#30e4ff"));
				break;
		}
	}

	/**
	 * Undoes highlightButton on finger-up or cancel, using the same id mapping.
	 */
	private void clearButtonHighlight(View btn) {

		switch (btn.getId()) {
			case R.id.hayatImageButton:
				this.hayatButton.clearColorFilter();
				break;
			case R.id.eserlerImageButton:
				this.eserlerButton.clearColorFilter();
				break;
			case R.id.dualarImageButton:
				this.dualarButton.clearColorFilter();
				break;
			case R.id.ogutlerImageButton:
				this.ogutlerButton.clearColorFilter();
				break;
			case R.id.mevizaImageButton:
				this.mevizaButton.clearColorFilter();
				break;
		}
	}

	/**
	 * Returns false so the touch is not consumed and the button's normal click handling still runs
	 * after the highlight change.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				highlightButton(view);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				clearButtonHighlight(view);
				break;
		}
		return false;
	}

	/**
	 * The null check covers initViews failing before sideMenu was assigned.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.prefs.setAppOn(false);
		if (this.sideMenu != null) this.sideMenu.getController().release();
	}

	@Override
	public void onTooltipHidden(Tooltip.TooltipView view) {

	}

	@Override
	public void onTooltipFailed(Tooltip.TooltipView view) {

	}

	@Override
	public void onTooltipShown(Tooltip.TooltipView view) {

	}

	@Override
	public void onTooltipClose(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
		// Any close, whether by the user or by timeout, marks the hint as seen.
		PreferenceStore.getInstance(getApplicationContext()).setShowLiveHelpTip(true);
	}

	@Override
	protected void onPause() {
		// appShown is cleared before the superclass pause, and paused is set so a finishing
		// StorageCheckTask returns early.
		prefs.setAppShown(false);
		this.paused = true;

		super.onPause();
	}

	@Override
	protected void onResume() {
		prefs.setAppShown(true);

		super.onResume();

		// Cleared after super.onResume and before checkStoragePath. The check runs on every
		// resume, including the return from the permission prompt.
		this.paused = false;

		checkStoragePath();
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Stays 0 until the database exists, which keeps the badge hidden on a first run.
		int count = 0;
		if (PreferenceStore.getInstance(this).isDatabaseCreated()) {
			count = this.database.getUnreadNotifyCount();
		}

		// One-time recovery: the flag is set only after recoverPlaylistItems runs. If the database
		// does not exist yet, the flag stays false and recovery is tried again on the next start.
		Boolean playlistRecovered = PreferenceStore.getInstance(getApplicationContext()).isRecoverPlaylistItems();

		if (!playlistRecovered) {

			AppLogger.debug("RecoverPlaylist ilk kez çalıştı");
			if (PreferenceStore.getInstance(this).isDatabaseCreated()) {

				this.database.recoverPlaylistItems();
				PreferenceStore.getInstance(getApplicationContext()).setRecoverPlaylistItems(true);
				AppLogger.debug("RecoverPlaylist pasif hale geldi.");
			}
		}

		// The text is set even for 0, but the badge is hidden in that case.
		notifyBadge.setText(String.valueOf(count));

		if (count > 0)
			notifyBadge.show(true);
		else
			notifyBadge.hide();
	}

	@Override
	public void onVideoLoaded(Videolar video) {

		try {
            if (video != null) {
                AppLogger.debug("Video: "+video.getSunucu2());
                Intent intent = new Intent(this, VideoPlayer.class);
                intent.putExtra("videoContent", video);
                startActivity(intent);
            } else {
                MessageDialogTask.show(
                        this,
                        "Bağlantı Hatası",
                        "Sunucu bağlantısı esnasında teknik bir hata oluştu.",
                        false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onAudioLoaded(Videolar audio) {
        try {
            if (audio != null) {
                Intent intent = new Intent(this, AudioPlayer.class);
                intent.putExtra("audioContent", audio);
                startActivity(intent);
            } else {
                MessageDialogTask.show(
                        this,
                        "Bağlantı Hatası",
                        "Sunucu bağlantısı esnasında teknik bir hata oluştu.",
                        false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
