/*
 * Drives the start of the app from the manifest's launcher intent through the splash to the main
 * screen, then taps each main-screen button and checks the screen it asks to start. Started
 * screens are only recorded, never created, so the same main activity takes every tap. The
 * qualifier gives every test here a 360 by 1000 dp screen.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w360dp-h1000dp")
public class StartAndMainMenuTest extends AppTest {

    @Test
    public void launcherRunsTheSplashIntoTheMainScreen() throws InterruptedException {
        // The launcher intent is resolved from the manifest, so this fails if the launcher
        // activity changes.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        SplashScreenActivity splash = open(SplashScreenActivity.class, launcher);
        splash.onWindowFocusChanged(true);

        Intent next = null;
        // Up to 50 rounds of 100 ms real sleep plus 100 ms of looper clock, about 5 s in all,
        // because the splash counts its frames' time on its own thread.
        for (int i = 0; i < 50 && next == null; i++) {  // the splash waits its frames' time on its own thread
            Thread.sleep(100);
            idle(100);
            next = nextStarted();
        }
        assertNotNull("the splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The intent the splash sent is used to open the main screen, which must contain the first
        // button.
        assertNotNull(open(MainActivity.class, next).findViewById(R.id.hayatImageButton));
    }

    @Test
    public void mainButtonsBellAndLiveButtonOpenTheirScreens() {
        // A LinkedHashMap keeps the taps in the listed order, so a failure names the first button
        // that went wrong.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.hayatImageButton, HayatiEserleriActivity.class);
        screens.put(R.id.eserlerImageButton, SesliKitaplarActivity.class);
        screens.put(R.id.dualarImageButton, DualarVirdler.class);
        screens.put(R.id.ogutlerImageButton, AltinOgutlerActivity.class);
        screens.put(R.id.mevizaImageButton, MevizaActivity.class);
        screens.put(R.id.mevizaNotifyIcon, NotificationsActivity.class);
        screens.put(R.id.liveScreenImageButton, LiveScreensActivity.class);

        MainActivity main = open(MainActivity.class, null);
        // Each call removes one recorded start, so this empty loop drains them all; after it, the
        // first start seen after a tap belongs to that tap.
        while (nextStarted() != null) {
            // whatever the first start asked for (the rate dialog, the scanner) is not this test's
        }
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            // tap goes through the activity's dispatchTouchEvent at the view's centre and then
            // idles 100 ms, so the click handler has run before the check.
            tap(main, main.findViewById(screen.getKey()));
            Intent started = nextStarted();
            assertNotNull("nothing opened for " + main.getResources().getResourceEntryName(screen.getKey()), started);
            assertEquals(screen.getValue().getName(), started.getComponent().getClassName());
        }
    }
}
