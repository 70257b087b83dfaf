/*
 * Shows a frame animation while an optional intro sound plays, then opens MainActivity. onCreate
 * sums the frame durations, and the first window focus starts a background thread that runs the
 * animation for that long and then opens the main screen. A back press sets skipRequested, which
 * the UI thread and the timer thread share, so the thread finishes without opening MainActivity.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.services.SplashAudioService;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.settings2.PreferenceStore;

public class SplashScreenActivity extends AppCompatActivity {


	private int animationDuration = 0;
	private ImageView splashImage = null;
	private AnimationDrawable splashAnimation = null;
	private boolean skipRequested = false;
	private boolean timerStarted = false;
	private PreferenceStore prefs;

	private void openMainScreen(){
		finish();
		Intent mainActivity = new Intent(getBaseContext(), MainActivity.class);
		startActivity(mainActivity);
	}

	private void playIntroAudio() {
		boolean playSound  =  PreferenceStore.getInstance(getApplicationContext()).isPlayIntroSound();
		if (playSound){
			Intent playAudio = new Intent(this, SplashAudioService.class);
			// The service receives the sound path and the "AUDIO_PLAY" action; nothing is started
			// when the preference is off.
			playAudio.putExtra("audioContent","soundeffects/introSound.mp3");
			playAudio.setAction("AUDIO_PLAY");
			startService(playAudio);
		}
	}

	private void startSplashTimer(int period){
		Thread timer = new Thread() {
			@Override
			public void run() {
				try {
					//BEGIN SPLASH EFFECT
					splashAnimation.start();
					// Waits in 100 ms steps, rounding up to the next multiple of 100. A period of
					// 1250 sleeps 13 times, 1300 ms in all, and a period of 0 opens the main
					// screen at once.
					for(int i = 0; i < period; i+=100){
						sleep(100);
					}

				} catch (Exception e) {
					// catch any exceptions
					finish();
					e.printStackTrace();
				} finally {
					// This finally block also runs after a failure, such as a null splashAnimation
					// when onCreate's setup failed. The main screen still opens then unless back
					// was pressed.
					if (!skipRequested){
						openMainScreen();
					}
				}
			}
		};
		timer.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		try {
			prefs = PreferenceStore.getInstance(this);
			prefs.setAppOn(true);

			splashImage = findViewById(R.id.splashImageView);
			splashImage.setBackgroundResource(R.drawable.splash_animation);
			splashAnimation = (AnimationDrawable) splashImage.getBackground();
			// onCreate runs once for each instance, so the field, which starts at 0, holds exactly
			// one sum of all the frame durations.
			for (int i = 0; i < splashAnimation.getNumberOfFrames(); i++)
				animationDuration += splashAnimation.getDuration(i);
			playIntroAudio();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashImage = null;
		splashAnimation = null;
		prefs.setAppOn(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts, not key repeats. Other keys return false without
		// calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			skipRequested = true;
			finish();
			return true;
		}

		return false;
	}
	@Override
	protected void onPause() {
		prefs.setAppShown(false);
		super.onPause();

	}
	@Override
	protected void onResume() {
		prefs.setAppShown(true);
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && !timerStarted) {
			// Only the first focus gain starts the timer thread.
			timerStarted = true;
			startSplashTimer(animationDuration);
		}
	}

}
