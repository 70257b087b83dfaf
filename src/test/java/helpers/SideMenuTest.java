package helpers;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.activities.*;
import air.com.meviza.AbdulkadirGeylani.models.Dualar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static air.com.meviza.AbdulkadirGeylani.activities.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SideMenuTest extends AppTest {

    @Test
    public void onEveryScreenMoreOpensItItsItemsOpenTheirScreensBackClosesItTouchesReachTheScreen() {
        Dualar dua = new Dualar();
        dua.setBaslik("Dua");
        check(open(MainActivity.class, null), 0);
        check(open(MevizaActivity.class, null), R.id.meviza_action_more);
        check(open(AltinOgutlerActivity.class, null), R.id.meviza_action_more);
        check(open(PlaylistActivity.class, null), R.id.meviza_action_more);
        check(open(DualarVirdler.class, null), R.id.dualar_action_more);
        check(open(SesliKitaplarActivity.class, null), R.id.meviza_action_more);
        check(open(DuaDetayActivity.class, new Intent(app(), DuaDetayActivity.class).putExtra("duaContent", dua)),
                R.id.meviza_action_more);
    }

    /** "more" is the main screen's Menü button, elsewhere the options menu item. */
    private void check(Activity screen, int moreItem) {
        String name = screen.getClass().getSimpleName();
        more(screen, moreItem);
        tap(screen, withText(content(screen), "Ayarlar"));
        assertEquals(name, SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        frames(screen, 300);
        assertNull(name, withText(content(screen), "Ayarlar"));
        more(screen, moreItem);
        tap(screen, withText(content(screen), "İletişim"));
        assertEquals(name, ContactActivity.class.getName(), nextStarted().getComponent().getClassName());
        frames(screen, 300);

        more(screen, moreItem);
        back(screen);
        frames(screen, 300);
        assertFalse(name, screen.isFinishing());
        assertNull(name, withText(content(screen), "Ayarlar"));

        List<Integer> touches = new ArrayList<>(); // a view over the whole screen hears the taps
        View probe = new View(screen);
        probe.setOnTouchListener((v, event) -> touches.add(event.getAction()));
        content(screen).addView(probe, new ViewGroup.LayoutParams(-1, -1));
        frames(screen, 50);
        tap(screen, probe);
        assertEquals(name, 2, touches.size());
    }

    private void more(Activity screen, int moreItem) {
        if (moreItem == 0) tap(screen, screen.findViewById(R.id.mevizaMoreIcon));
        else shadowOf(screen).clickMenuItem(moreItem);
        frames(screen, 300);
        assertNotNull(screen.getClass().getSimpleName(), withText(content(screen), "Ayarlar"));
    }

    private static ViewGroup content(Activity screen) {
        return screen.findViewById(android.R.id.content);
    }
}
