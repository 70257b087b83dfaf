package air.com.meviza.AbdulkadirGeylani;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import app.settings2.PreferenceStore;
import data.AppDatabase;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: Robolectric as the host, frames paced by the clock, helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void pacedFrames() {
        // frames come with the clock, as on a device, so the app's looping animations don't spin the looper
        ShadowChoreographer.setPaused(true);
    }

    /** The app's singletons outlive a test's application: each test starts them anew on its own files, and leaves none. */
    @Before
    @After
    public void freshApp() throws Exception {
        for (Class<?> type : new Class<?>[]{DownloadManager.class, AppDatabase.class, PreferenceStore.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof AppDatabase) {
                ((AppDatabase) instance.get(null)).close();
            }
            instance.set(null, null);
        }
    }

    /** The database ships sample content: each test starts from its own rows. */
    @Before
    public void noSampleContent() {
        for (String table : new String[]{"videolar", "dualar", "kitaplar", "bildirimler", "pages"}) {
            db().getWritableDatabase().delete(table, null, null);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static AppDatabase db() {
        return AppDatabase.getInstance(app());
    }

    /** A page text of the readers, stored by content id, type and language. */
    protected static void page(int contentId, String type, int lang, String text) {
        ContentValues row = new ContentValues();
        row.put("contentId", contentId);
        row.put("type", type);
        row.put("lang", lang);
        row.put("text", text);
        db().getWritableDatabase().insert("pages", null, row);
    }

    /** Lets the main looper run for the given time of the app's clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts a screen the way the system does (create, start, resume, shown) and lets its first frames run. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent == null ? new Intent(app(), type) : intent).setup().get();
        idle(100);
        return activity;
    }

    /** The next screen the app asked to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** A finger tap on the view's centre, sent through the activity's own dispatchTouchEvent. */
    protected static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }
}
