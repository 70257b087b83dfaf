package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;

import app.bookchats.CompletedDownloadsFragment;

import static org.junit.Assert.*;

public class PushEntryTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        Steps.freshApp();
    }

    @Test
    public void aDownloadPushOpensTheDownloadsOnTheDoneTab() {
        Intent downloads = pushed("download", null);
        assertEquals(DownloadsActivity.class.getName(), downloads.getComponent().getClassName());
        DownloadsActivity screen = open(DownloadsActivity.class, downloads);
        assertTrue(screen.findViewById(R.id.tab_downloaded).isSelected());
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.downloadsContainer);
        assertTrue(shown instanceof CompletedDownloadsFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void eachNotifyTypeOpensItsScreenWithItsContent() {
        Bildirimler saying = MainScreenTest.notify(11, "new");
        Intent hikmet = pushed("hikmetlisozler", saying);
        assertEquals(HikmetliSozlerActivity.class.getName(), hikmet.getComponent().getClassName());
        assertEquals(11, ((Bildirimler) hikmet.getSerializableExtra("bildirimContent")).getSyncID());

        db().saveVideo(video(21, "altinogutler"));
        Intent video = pushed("altinogutler", content(12, "altinogutler", 21));
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals(21, ((Videolar) video.getSerializableExtra("videoContent")).getSyncID());

        db().saveVideo(video(22, "sohbetler"));
        Intent audio = pushed("sohbetler", content(13, "sohbetler", 22));
        assertEquals(AudioPlayer.class.getName(), audio.getComponent().getClassName());
        assertEquals(22, ((Videolar) audio.getSerializableExtra("audioContent")).getSyncID());

        Bildirimler link = content(14, "youtube", 0);
        link.setNotifyImageURL("https://www.youtube.com/watch?v=abc");
        Intent youtube = pushed("youtube", link);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc", youtube.getDataString());

        for (Bildirimler stored : db().getAllNotifications()) {
            if (stored.getSyncID() != 11) assertEquals("old", stored.getNotifyStatus());
        }
    }

    /** A push tapped in the notification bar: NotifyActivity, MainActivity "fromPush", then what it opens. */
    private static Intent pushed(String type, Bildirimler content) {
        if (content != null) db().saveNotify(content);
        Intent push = new Intent(app(), NotifyActivity.class).putExtra("notifyType", type);
        if (content != null) push.putExtra("notifyContent", content);
        NotifyActivity notify = open(NotifyActivity.class, push);
        assertTrue(notify.isFinishing());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("fromPush", false));
        open(MainActivity.class, main);
        idle(2100); // MainActivity opens it after two seconds
        return nextStarted();
    }

    private static Bildirimler content(int syncID, String type, int contentID) {
        Bildirimler b = MainScreenTest.notify(syncID, "new");
        b.setNotifyType(type);
        b.setNotifyContent(contentID);
        return b;
    }

    private static Videolar video(int syncID, String tur) {
        Videolar v = new Videolar();
        v.setSyncID(syncID);
        v.setTur(tur);
        v.setBaslik("İçerik " + syncID);
        v.setSunucu2("http://content-host.example/" + syncID + ".mp4");
        return v;
    }
}
