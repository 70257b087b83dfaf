/*
 * Checks the splash screen on Robolectric: it starts the intro sound service only once that
 * preference is on, its three-frame animation moves on with the clock, and back finishes it before
 * it can open the next screen. AppTest pauses the choreographer, so frames move only when a test
 * idles the main looper.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.services.SplashAudioService;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import org.junit.Test;

import app.settings2.PreferenceStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTest {

    @Test
    public void playsItsFramesAndTheIntroSoundWhenItIsOn() throws InterruptedException {
        // With the preference at its default this first open must start no service; only the
        // second open, after the preference is set, records the sound intent.
        open(SplashScreenActivity.class, null);
        assertNull(shadowOf(app()).getNextStartedService()); // off by default
        PreferenceStore.getInstance(app()).setPlayIntroSound(true);
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
        Intent sound = shadowOf(app()).getNextStartedService();
        assertEquals(SplashAudioService.class.getName(), sound.getComponent().getClassName());
        assertEquals("AUDIO_PLAY", sound.getAction());
        assertEquals("soundeffects/introSound.mp3", sound.getStringExtra("audioContent"));

        // The background drawable is the frame animation, and it only starts after the window gets
        // focus.
        AnimationDrawable frames = (AnimationDrawable) splash.findViewById(R.id.splashImageView).getBackground();
        assertEquals(3, frames.getNumberOfFrames());
        splash.onWindowFocusChanged(true);
        // Polls for up to 5 s of real time, because the animation is started from another thread
        // rather than the main looper.
        Steps.waitFor(frames::isRunning); // started on the timer's own thread
        Drawable first = frames.getCurrent();
        // 600 ms of the app's clock must take the animation past the frame it showed first.
        idle(600);
        assertNotSame(first, frames.getCurrent());
    }

    @Test
    public void backCancelsTheMoveToTheMainScreen() throws InterruptedException {
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
        splash.onWindowFocusChanged(true);
        // Only the key down is sent, and that alone must mark the activity as finishing.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        // The real sleep outlasts the timer thread, and the idle then lets any start it posted
        // reach the looper, so a null here means the start was cancelled.
        Thread.sleep(2500); // the frames' 1.5 s run on the timer's own thread
        idle(100);
        assertNull(nextStarted());
    }
}
