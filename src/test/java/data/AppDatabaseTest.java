package data;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import org.junit.Test;

import java.util.List;

import app.settings2.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppDatabaseTest extends AppTest {

    @Test
    public void firstUseCopiesTheAssetAndSetsTheCreatedFlag() throws Exception {
        freshApp();
        PreferenceStore.getInstance(app()).setDatabaseCreated(false); // a fresh install
        assertEquals("Sabrın Meyvesi", db().getVideos("ogut", "ASC").get(0).getBaslik()); // the shipped sample
        assertTrue(PreferenceStore.getInstance(app()).isDatabaseCreated());
        assertTrue(app().getDatabasePath(AppDatabase.DATABASE_NAME).isFile());
    }

    @Test
    public void videosByTypeAndOrder() {
        assertTrue(db().saveVideo(video(1, "ogut", 300)));
        assertTrue(db().saveVideo(video(2, "ogut", 100)));
        assertTrue(db().saveVideo(video(3, "cilaulhatir", 200)));
        assertFalse(db().saveVideo(video(2, "ogut", 100)));

        List<Videolar> asc = db().getVideos("ogut", "ASC");
        assertEquals(2, asc.size());
        assertEquals(2, asc.get(0).getSyncID());
        assertEquals(1, db().getVideos("ogut", "DESC").get(0).getSyncID());
        assertEquals("cilaulhatir", db().findVideo(3).getTur());
    }

    @Test
    public void unreadNotificationCount() {
        db().saveNotify(notification(1, "new"));
        db().saveNotify(notification(2, "new"));
        db().saveNotify(notification(3, "old"));
        assertEquals(2, db().getUnreadNotifyCount());

        Bildirimler read = db().getAllNotifications().stream().filter(b -> b.getSyncID() == 2).findFirst().get();
        read.setNotifyStatus("old");
        db().updateNotify(read);
        assertEquals(1, db().getUnreadNotifyCount());
    }

    private static Videolar video(int syncID, String tur, int tarih) {
        Videolar video = new Videolar();
        video.setSyncID(syncID);
        video.setTur(tur);
        video.setTarih(tarih);
        video.setBaslik("Başlık " + syncID);
        video.setSunucu2("http://www.content-host.example/media/" + syncID + ".mp4");
        return video;
    }

    private static Bildirimler notification(int syncID, String status) {
        Bildirimler notify = new Bildirimler();
        notify.setSyncID(syncID);
        notify.setNotifyType("altinogutler");
        notify.setNotifyTitle("Bildirim " + syncID);
        notify.setNotifyStatus(status);
        notify.setNotifyDate(syncID);
        return notify;
    }
}
