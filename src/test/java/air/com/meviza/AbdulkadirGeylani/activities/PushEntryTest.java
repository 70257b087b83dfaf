/*
 * Tapping a push notification is checked through its whole chain: NotifyActivity hands off to
 * MainActivity with "fromPush" and finishes, and MainActivity then starts the screen for the
 * notification type. pushed drives that chain and returns the last intent started, reading each
 * started intent in turn through nextStarted. content stores a notification row, and for video
 * types a matching video row, in the shared test database so the target screen finds what the push
 * points at.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import app.bookchats.CompletedDownloadsFragment;

import static org.junit.Assert.*;

public class PushEntryTest extends AppTest {

    @Test
    public void aDownloadPushOpensTheDownloadsOnTheDoneTab() {
        // A download push carries no content, so no notifyContent extra is put on it.
        Intent downloads = pushed("download", null);
        assertEquals(DownloadsActivity.class.getName(), downloads.getComponent().getClassName());
        DownloadsActivity screen = open(DownloadsActivity.class, downloads);
        assertTrue(screen.findViewById(R.id.tab_downloaded).isSelected());
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.downloadsContainer);
        assertTrue(shown instanceof CompletedDownloadsFragment && shown.isVisible());
    }

    @Test
    public void eachNotifyTypeOpensItsScreenWithItsContent() {
        Intent hikmet = pushed("hikmetlisozler", content(11, "hikmetlisozler", 0));
        assertEquals(HikmetliSozlerActivity.class.getName(), hikmet.getComponent().getClassName());
        // The saying screen gets the notification itself, so its extra carries the notification's
        // syncID 11.
        assertEquals(11, ((Bildirimler) hikmet.getSerializableExtra("bildirimContent")).getSyncID());

        Intent video = pushed("altinogutler", content(12, "altinogutler", 21));
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        // Video and audio screens get the stored video whose syncID the notification's content
        // field holds, here 21 and 22, not the notification's own ID.
        assertEquals(21, ((Videolar) video.getSerializableExtra("videoContent")).getSyncID());

        Intent audio = pushed("sohbetler", content(13, "sohbetler", 22));
        assertEquals(AudioPlayer.class.getName(), audio.getComponent().getClassName());
        assertEquals(22, ((Videolar) audio.getSerializableExtra("audioContent")).getSyncID());

        // A link push passes its URL in the image URL field and ends in a plain view intent rather
        // than an app screen.
        Bildirimler link = content(14, "youtube", 0);
        link.setNotifyImageURL("https://www.youtube.com/watch?v=abc");
        Intent youtube = pushed("youtube", link);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc", youtube.getDataString());

        // Every notification is saved as "new", so each stored row apart from 11 reads "old" only
        // because handling its push changed it.
        for (Bildirimler stored : db().getAllNotifications())
            if (stored.getSyncID() != 11) assertEquals("old", stored.getNotifyStatus()); // the saying's own screen marks it
    }

    /** A push tapped: NotifyActivity, MainActivity "fromPush", then what that opens. */
    private static Intent pushed(String type, Bildirimler content) {
        Intent push = new Intent(app(), NotifyActivity.class).putExtra("notifyType", type);
        if (content != null) push.putExtra("notifyContent", content);
        // NotifyActivity must finish as it hands off, or it would stay under MainActivity.
        assertTrue(open(NotifyActivity.class, push).isFinishing());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("fromPush", false));
        open(MainActivity.class, main);
        idle(2100); // MainActivity opens it after two seconds
        return nextStarted();
    }

    /** A stored notification; its content, when given, a stored video of that type. */
    private static Bildirimler content(int syncID, String type, int videoID) {
        // The status starts as "new" so the check at the end of the type test can see it change.
        Bildirimler b = MainScreenTest.notify(syncID, "new");
        b.setNotifyType(type);
        // The content field holds the video's syncID; types that open no video pass 0.
        b.setNotifyContent(videoID);
        db().saveNotify(b);
        // Only a positive videoID adds a video row, so saying and link pushes store no video.
        if (videoID > 0) {
            Videolar v = new Videolar();
            v.setSyncID(videoID);
            v.setTur(type);
            v.setSunucu2("http://content-host.example/" + videoID + ".mp4");
            db().saveVideo(v);
        }
        return b;
    }
}
