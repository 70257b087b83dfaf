/*
 * Follows a saying notification from the notifications list into its detail screen. The image,
 * already stored in the hikmet folder, is shown without being fetched; the title and text appear;
 * the notification turns "old"; and sharing sends the image through a FileProvider content URI.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.settings2.StorageUtils;

import static air.com.meviza.AbdulkadirGeylani.activities.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HikmetliSozlerTest extends AppTest {

    @Test
    public void fromTheListASayingShowsItsKeptImageTitleAndTextIsMarkedOldAndSharesTheImage() throws Exception {
        // The notify helper of MainScreenTest gives the title "Başlık 5", the text "Metin 5" and
        // the saying type.
        Bildirimler saying = MainScreenTest.notify(5, "new");
        saying.setNotifyImageURL("http://www.content-host.example/images/soz5.png"); // kept already: not fetched
        db().saveNotify(saying);
        // The stored name joins the sync id and the image's last path segment: 5 and soz5.png give
        // 5_soz5.png.
        File kept = StorageUtils.getHikmetFile(app(), "5_soz5.png");
        kept.getParentFile().mkdirs();
        // Any real PNG will do. The path is relative to the working directory, so the tests must
        // run from the module root.
        Files.copy(Paths.get("src/main/res/drawable/btn_live_screens.png"), kept.toPath());

        NotificationsActivity list = open(NotificationsActivity.class, null);
        // Lets the list load before its row is searched for by title.
        frames(list, 500);
        tap(list, withText(list.findViewById(R.id.notifiysListView), "Başlık 5"));
        idle(100);
        Intent opened = nextStarted();
        assertEquals(HikmetliSozlerActivity.class.getName(), opened.getComponent().getClassName());

        HikmetliSozlerActivity screen = open(HikmetliSozlerActivity.class, opened);
        View page = screen.findViewById(android.R.id.content);
        assertNotNull(withText(page, "Başlık 5"));
        assertNotNull(withText(page, "Metin 5"));
        ImageView image = screen.findViewById(R.id.hikmetImageView);
        waitFor(() -> image.getDrawable() != null);
        assertEquals("old", db().getAllNotifications().get(0).getNotifyStatus());

        shadowOf(screen).clickMenuItem(R.id.screens_action_share);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("air.com.meviza.AbdulkadirGeylani.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("5_soz5.png"));
    }
}
