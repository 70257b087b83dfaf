/*
 * Tests the audio player with its AudioService, the video player and the live stream screen, all
 * on Robolectric's media shadows. Audio screens are built with controllers kept in screens.
 * runServices hands the intents these screens start over to AudioService: it creates the service
 * on first use, registers it as running and destroys it once it stops itself, so every step that
 * expects the service to act calls runServices. Media lengths come from the ShadowMediaPlayer
 * entries made in chapter. run advances the clock in 50 ms steps, and await polls for work done on
 * other threads. Network type and app preferences are switched per step to reach each branch.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.audioplayer.MevizaPlayerView;
import air.com.meviza.AbdulkadirGeylani.models.Track;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;
import air.com.meviza.AbdulkadirGeylani.services.AudioService;
import air.com.meviza.AbdulkadirGeylani.videoplayer.MevizaVideoPlayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.settings2.AppUtils;
import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13, 12, 4: AudioPlayer + AudioService (on Robolectric's MediaPlayer), VideoPlayer, LiveDetailActivity. */
public class PlayersTest extends AppTest {

    /**
     * Action of the intent that starts playback in the service; JUMP_TO is the other action
     * checked here.
     */
    private static final String PLAY = "air.com.meviza.AbdulkadirGeylani.action.PLAY";
    /**
     * The play button's tag holds the drawable it shows, so these two ids tell playing from
     * stopped.
     */
    private static final int PLAYING = R.drawable.ic_menu_pause_download, STOPPED = R.drawable.ic_menu_play_download;
    /**
     * Every audio screen built, so end can tear each one down; moved drops finished screens early.
     */
    private final List<ActivityController<AudioPlayer>> screens = new ArrayList<>();
    /**
     * Written from the image loader's threads while the test reads it, hence a copy-on-write list.
     */
    private final List<String> images = new CopyOnWriteArrayList<>();
    /**
     * Null while no service runs; runServices creates it and clears it.
     */
    private ServiceController<AudioService> service;
    private PreferenceStore prefs;

    @Before
    public void settings() {
        // Preferences are set at the start of every test: autoplay, position saving and mobile
        // data are all on.
        prefs = PreferenceStore.getInstance(app());
        prefs.setAppLocation(app().getFilesDir().getPath());
        prefs.setPlayAutoStart(true);
        prefs.setAutoSavePosition(true);
        prefs.setUsageMobileNet(true);
        end(); // thumbnails are asked for, not fetched
        StrictMode.enableDeathOnFileUriExposure(); // what Android sets for an app that targets 24 or more
        // The downloader records each image URI and then fails it, so no test reaches the network
        // and the requests can be counted.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app()).imageDownloader(new BaseImageDownloader(app()) {
            @Override
            protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
                images.add(uri);
                throw new IOException("no network in tests");
            }
        }).build());
    }

    @After
    public void end() {
        for (ActivityController<AudioPlayer> c : screens) c.pause().stop().destroy();
        if (service != null) service.destroy();
        // ImageLoader is a process-wide singleton; destroying it lets the next test's init install
        // its own downloader and list.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Restores the lax VM policy so the file-URI rule does not carry over into other tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    @Test
    public void audioOfAStoredChapterPlaysPausesAndSeeksThroughTheServiceAndItsNotification() throws Exception {
        AudioPlayer a = screen(audio(chapter(501, true), 501, 502)); // plays by itself
        assertEquals(PLAY, runServices().get(0).getAction());
        assertEquals(PLAYING, button(a));
        // The media entry lasts 60000 ms, shown as 01:00.
        await(() -> text(a, R.id.txt_total_duration).equals("01:00"));
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Bölüm 501", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // While playing, the second notification action is pause; after pausing, the first action
        // is play, as checked below.
        assertEquals(a.getString(R.string.pause), n.actions[1].title);
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        ComponentName tapped = shadowOf(n.contentIntent).getSavedIntent().getComponent(); // brings back this player
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, a.getPackageManager().getActivityInfo(tapped, 0).launchMode);

        tap(a, a.findViewById(R.id.btn_play));
        runServices();
        assertEquals(STOPPED, button(a));
        // 43 is the id under which the service posts its notification.
        Notification paused = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(43);
        assertEquals(a.getString(R.string.play), paused.actions[0].title);

        // The tap lands at the bar's centre, so 60000 ms seeks to 30000 ms, shown as 00:30.
        tap(a, a.findViewById(R.id.seek_bar)); // to the middle
        runServices();
        assertEquals("00:30", text(a, R.id.txt_current_duration));

        // Sending the pending intent starts the service again, and runServices hands that intent
        // over.
        paused.actions[0].actionIntent.send(); // the notification's play
        runServices();
        assertEquals(PLAYING, button(a));
    }

    @Test
    public void audioOfAnotherChapterIsLoadedWhileThePlayedOneIsPaused() throws Exception {
        AudioPlayer a = playing(audio(chapter(591, true)));
        tap(a, a.findViewById(R.id.btn_play));
        runServices();
        AudioPlayer b = playing(audio(chapter(592, true))); // not the paused one resumed
        assertEquals(PLAYING, button(b));
        Notification n = shadowOf((NotificationManager) b.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(43);
        assertEquals("Bölüm 592", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void audioStreamPlaysOnWifiOrAllowedMobileDataElseADialogSays() throws Exception {
        Videolar v = chapter(511, false);
        AudioPlayer a = screen(audio(v)); // Robolectric's active network is mobile data
        // The track handed to the service carries the remote address, as the chapter is not
        // stored.
        Track track = runServices().get(0).getParcelableExtra(MevizaPlayerView.playingTrackExtra);
        assertEquals(v.getSunucu2(), track.getPath());
        assertEquals(PLAYING, button(a));

        prefs.setUsageMobileNet(false);
        // With mobile data disallowed nothing is started and a dialog explains why; its positive
        // button opens the settings.
        screen(audio(v));
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals("Hücresel Veri Kullanımı Kapalı", dialogTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // On Wi-Fi the mobile data setting does not matter, and playback starts.
        network(ConnectivityManager.TYPE_WIFI);
        screen(audio(v));
        assertEquals(PLAY, runServices().get(0).getAction());

        // With no active network, the no-connection dialog appears instead.
        network(-1);
        screen(audio(v));
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals("İnternete Bağlı Değilsiniz", dialogTitle());
    }

    @Test
    public void audioNextAndPreviousOpenTheNeighbourChapterAndNothingAtTheEnds() throws Exception {
        for (int id = 521; id <= 523; id++) chapter(id, true);
        AudioPlayer a = playing(audio(db().findVideo(522), 521, 522, 523));
        tap(a, a.findViewById(R.id.btn_next));
        Intent next = moved();
        // The next screen also receives the whole id list, so stepping can continue from it.
        assertEquals(523, id(next));
        assertEquals(Arrays.asList(521, 522, 523), next.getIntegerArrayListExtra("allTracks"));

        AudioPlayer b = playing(audio(db().findVideo(522), 521, 522, 523));
        tap(b, b.findViewById(R.id.btn_prev));
        assertEquals(521, id(moved()));

        AudioPlayer last = playing(audio(db().findVideo(523), 521, 522, 523));
        tap(last, last.findViewById(R.id.btn_next));
        // At the last chapter, next opens nothing and getNextId returns the same id; getPreviousId
        // does the same at the first chapter.
        assertNull(moved());
        assertEquals(523, (int) last.getNextId(523));
        AudioPlayer first = screen(audio(db().findVideo(521), 521, 522, 523));
        assertEquals(521, (int) first.getPreviousId(521));
        assertEquals(521, (int) first.getNextId(999)); // an id not in the list: no step
    }

    @Test
    public void audioEndOfAChapterOpensTheNextOneChapterAfterChapter() throws Exception {
        for (int id = 531; id <= 533; id++) chapter(id, true);
        Intent intent = audio(db().findVideo(531), 531, 532, 533);
        // Each pass plays the given chapter, runs past its 60000 ms end and takes the screen
        // opened next as the following pass's input: 531 leads to 532, then 532 to 533.
        for (int expected = 532; expected <= 533; expected++) {
            playing(intent);
            run(61000); // to the end of the chapter
            intent = moved();
            assertEquals(expected, id(intent));
            assertNull(nextStarted()); // and no other screen
        }
        // A chapter played to its end leaves no bookmark behind.
        assertNull(db().getBookmark(531));
    }

    @Test
    public void audioPositionIsKeptAndResumedOnlyWhenAutoSaveIsOn() throws Exception {
        Videolar v = chapter(541, true);
        AudioPlayer a = playing(audio(v));
        run(5000);
        // While auto-save is on, the service's reports store the position as the bookmark.
        await(() -> db().getBookmark(541) != null && db().getBookmark(541).getLastSavePosition() >= 5000);
        // Leaving the screen is delivered to the service before the next screen opens.
        a.onBackPressed();
        runServices();

        AudioPlayer b = screen(audio(v));
        List<Intent> sent = runServices(); // PLAY, then the bookmark's JUMP_TO
        assertEquals("air.com.meviza.AbdulkadirGeylani.action.JUMP_TO", sent.get(1).getAction());
        // The new screen's jump lands on the saved five seconds.
        await(() -> text(b, R.id.txt_current_duration).equals("00:05"));
        b.onBackPressed();
        runServices();

        prefs.setAutoSavePosition(false);
        // With auto-save off, the value saved earlier must survive five more seconds of play.
        int saved = db().getBookmark(541).getLastSavePosition();
        screen(audio(v));
        assertEquals(1, runServices().size()); // PLAY, no JUMP_TO
        run(5000);
        Thread.sleep(1500); // the service reports the position every second
        run(100);
        assertEquals(saved, db().getBookmark(541).getLastSavePosition());
    }

    @Test
    public void audioLikeAndUnlikeGoThroughThePlaylistAndTheMenuIcon() throws Exception {
        AudioPlayer a = screen(audio(chapter(551, false)));
        tap(a, a.findViewById(R.id.meviza_action_like));
        // Liking asks first; the positive answer adds a playlist entry and swaps the menu icon.
        assertEquals("Listeye Ekle", dialogTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(db().getFavorite(551));
        // Icons are compared by constant state, because each lookup yields a new Drawable that
        // shares it.
        assertEquals(icon(a, R.drawable.ic_menu_liked), likeIcon(a));

        tap(a, a.findViewById(R.id.meviza_action_like));
        assertEquals("Listeden Çıkar", dialogTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(db().getFavorite(551));
        assertEquals(icon(a, R.drawable.ic_menu_like), likeIcon(a));
    }

    @Test
    public void audioShareSendsTheStoredFileElseTheLink() throws Exception {
        Videolar stored = chapter(561, true);
        AudioPlayer a = screen(audio(stored));
        tap(a, a.findViewById(R.id.meviza_action_share));
        assertEquals(Uri.fromFile(StorageUtils.getVideoFile(app(), stored)), shared().getParcelableExtra(Intent.EXTRA_STREAM));

        AudioPlayer b = screen(audio(chapter(562, false)));
        tap(b, b.findViewById(R.id.meviza_action_share));
        // A chapter that exists only on the server is shared as a text link built from its video
        // id.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=yt562"));
    }

    @Test
    public void audioFontSizeAndThemePopupRestyleTitleAndText() throws Exception {
        // A known starting theme and font, so each popup choice shows up as a change.
        prefs.setViewTheme("white");
        prefs.setTurkishFont("Meviza Font 1");
        prefs.setTurkishFontSelectedItem(0);
        AudioPlayer a = screen(audio(chapter(571, false)));
        tap(a, a.findViewById(R.id.meviza_action_font));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking sepia repaints the screen's background and saves the theme.
        popup.getContentView().findViewById(R.id.sepiaColorButton).performClick();
        assertEquals(a.getColor(R.color.sepia_background_color), ((ColorDrawable) a.findViewById(R.id.audioPlayerActivity).getBackground()).getColor());
        assertEquals("sepia", prefs.getViewTheme());

        tap(a, a.findViewById(R.id.meviza_action_font));
        ((Spinner) popup.getContentView().findViewById(R.id.fontSelectSpinner)).setSelection(1); // as its list does
        // Font and size changes are applied after a delay, which run(600) passes.
        run(600);
        assertEquals("MevizaTurkishFontOpenSans", AppUtils.getTurkishFontName(a));

        tap(a, a.findViewById(R.id.meviza_action_font));
        View bar = popup.getContentView().findViewById(R.id.fontSeekBar);
        long now = SystemClock.uptimeMillis(); // drag the size bar to its end
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        run(600);
        // The bar's end is size 32 sp. Both texts are compared in pixels with half a pixel of
        // slack, and the stored line height setting is 32 too.
        float px = 32 * a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(px, ((TextView) a.findViewById(R.id.audio_player_title)).getTextSize(), 0.5f);
        assertEquals(px, ((TextView) a.findViewById(R.id.audio_player_desc_content)).getTextSize(), 0.5f);
        assertEquals(32, AppUtils.getLineHeightSetting(a));
    }

    @Test
    public void audioPlaybackErrorShowsPlayAgainAndATapPlaysAgain() throws Exception {
        Videolar v = chapter(581, true);
        // An error is scheduled 2000 ms into this media; running 2500 ms passes it, and the button
        // goes back to the play image.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(app(), Uri.parse(StorageUtils.getVideoFile(app(), v).getPath())))
                .scheduleErrorAtOffset(2000, 1, -1004);
        AudioPlayer a = playing(audio(v));
        run(2500);
        assertEquals(STOPPED, button(a));
        tap(a, a.findViewById(R.id.btn_play));
        // A tap after the error starts the service with PLAY again.
        assertEquals(PLAY, runServices().get(0).getAction());
        assertEquals(PLAYING, button(a));
    }

    @Test
    public void videoStoredPlaysBeforeTheStreamUnderItsThumbnailAsAutoplaySays() throws Exception {
        // With autoplay off, the thumbnail stays and no URI is set until play is tapped; then the
        // stream address plays.
        prefs.setPlayAutoStart(false);
        Videolar v = ogut(601);
        VideoPlayer remote = open(VideoPlayer.class, video(v));
        idle(600);
        assertEquals(View.VISIBLE, player(remote).thumbnail.getVisibility());
        assertNull(videoView(remote).getVideoURIString());
        tap(remote, player(remote).playButton);
        assertEquals(v.getSunucu2(), videoView(remote).getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView(remote).getCurrentVideoState());

        prefs.setPlayAutoStart(true);
        // An empty file at the stored path is enough: with autoplay on, it is played instead of
        // the stream and the thumbnail is hidden.
        File stored = store(StorageUtils.getVideoFileByType(app(), v));
        VideoPlayer local = open(VideoPlayer.class, video(v));
        idle(600);
        assertEquals(Uri.fromFile(stored).toString(), videoView(local).getVideoURIString());
        assertEquals(View.GONE, player(local).thumbnail.getVisibility());
        // Two image requests were made across both screens; the second is the high-quality
        // thumbnail for the video id.
        await(() -> images.size() == 2);
        assertEquals("https://img.youtube.com/vi/yt601/hqdefault.jpg", images.get(1));
    }

    @Test
    public void videoMobileDataOffOrNoNetworkStopTheStreamButNotTheStoredVideo() throws Exception {
        Videolar v = ogut(611);
        prefs.setUsageMobileNet(false); // on Robolectric's mobile data
        VideoPlayer a = open(VideoPlayer.class, video(v));
        idle(600);
        assertEquals("Hücresel Veri Kullanımı Kapalı", dialogTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_place_holder).getVisibility());
        assertNull(videoView(a).getVideoURIString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        network(-1);
        VideoPlayer b = open(VideoPlayer.class, video(v));
        idle(600);
        assertEquals("İnternete Bağlı Değilsiniz", dialogTitle());
        network(ConnectivityManager.TYPE_WIFI);
        answer(AlertDialog.BUTTON_POSITIVE); // "Tekrar Dene"
        idle(600);
        // Retrying on Wi-Fi plays the stream.
        assertEquals(v.getSunucu2(), videoView(b).getVideoURIString());

        VideoPlayer none = open(VideoPlayer.class, null); // no video handed on
        assertEquals("İçerik Açılamıyor", dialogTitle());
        answer(AlertDialog.BUTTON_POSITIVE); // "Tekrar Dene"
        // Retrying with no video leads to a second dialog rather than to playback.
        assertEquals("Video Oynatılamıyor", dialogTitle());
        assertEquals(View.VISIBLE, none.findViewById(R.id.video_place_holder).getVisibility());

        network(-1);
        // Even with no network a stored file plays, so the network checks apply only to the
        // stream.
        File stored = store(StorageUtils.getVideoFileByType(app(), v));
        VideoPlayer c = open(VideoPlayer.class, video(v));
        idle(600);
        assertEquals(Uri.fromFile(stored).toString(), videoView(c).getVideoURIString());
    }

    @Test
    public void videoShareSendsTheStoredVideoElseItsYoutubeLink() throws Exception {
        Videolar v = ogut(621);
        VideoPlayer a = open(VideoPlayer.class, video(v));
        idle(600);
        tap(a, a.findViewById(R.id.meviza_action_share));
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=yt621"));

        File stored = store(StorageUtils.getVideoFileByType(app(), v));
        VideoPlayer b = open(VideoPlayer.class, video(v));
        idle(600);
        tap(b, b.findViewById(R.id.meviza_action_share));
        assertEquals(Uri.fromFile(stored), shared().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void liveEachCityOpensItsStream() {
        LiveScreensActivity live = open(LiveScreensActivity.class, null);
        for (String city : new String[]{"mekke", "medine"}) {
            tap(live, live.findViewById(city.equals("mekke") ? R.id.liveMekkeImageButton : R.id.liveMedineImageButton));
            LiveDetailActivity detail = open(LiveDetailActivity.class, nextStarted());
            idle(600);
            // Each city's button opens a detail screen whose video URI ends in that city's name
            // and .m3u8.
            assertEquals("http://www.content-host.example/live/" + city + ".m3u8", videoView(detail).getVideoURIString());
        }
    }

    /** Lets the clock run in small steps, so frames and the service's reports come as on a device. */
    private static void run(long millis) {
        // For example, run(600) is twelve idle steps of 50 ms.
        for (long t = 0; t < millis; t += 50) idle(50);
    }

    private AudioPlayer screen(Intent intent) {
        screens.add(Robolectric.buildActivity(AudioPlayer.class, intent).setup());
        run(600); // menu laid out; auto-start fires
        return screens.get(screens.size() - 1).get();
    }

    private AudioPlayer playing(Intent intent) {
        AudioPlayer a = screen(intent);
        // Hands the screen's auto-start intent to the service, so playback is under way when this
        // returns.
        runServices();
        return a;
    }

    /** The service's answer, then the screen the player moved on to, if any; finished screens end as on a device. */
    private Intent moved() {
        runServices();
        run(600);
        // Iterates over a copy because finished controllers are removed from screens inside the
        // loop.
        for (ActivityController<AudioPlayer> c : new ArrayList<>(screens)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                screens.remove(c);
            }
        }
        return nextStarted();
    }

    /** Delivers the intents the app started to AudioService, creating and ending it as the system does. */
    private List<Intent> runServices() {
        List<Intent> delivered = new ArrayList<>();
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // After each delivery the clock runs 300 ms, so the service's work and replies happen
        // before the next intent is read.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; run(300)) {
            delivered.add(i);
            if (service == null) {
                service = Robolectric.buildService(AudioService.class, i).create();
                // The service is also registered with ActivityManager, so queries for running
                // services report it.
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app(), AudioService.class);
                shadowOf(am).setServices(Collections.singletonList(info));
            }
            // Each intent is delivered as a start command with flags 0 and start id 1.
            service.withIntent(i).startCommand(0, 1);
        }
        // A service that stopped itself is destroyed and unregistered, so the next intent creates
        // a new one.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
            shadowOf(am).setServices(new ArrayList<>());
        }
        return delivered;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 polls 50 ms apart, about five seconds, with the main looper run after each;
        // the final assert fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50); // reports come from the service's timer and the image loader's threads
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; any other type is reported as a connected
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Object button(AudioPlayer a) {
        return a.findViewById(R.id.btn_play).getTag();
    }

    private static String text(AudioPlayer a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int id(Intent audio) {
        return ((Videolar) audio.getSerializableExtra("audioContent")).getSyncID();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(100);
    }

    private static Intent shared() {
        return nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Object likeIcon(AudioPlayer a) {
        Toolbar bar = a.findViewById(androidx.appcompat.R.id.action_bar);
        // The like icon is read from the toolbar's menu item and compared by constant state, like
        // icon.
        return bar.getMenu().findItem(R.id.meviza_action_like).getIcon().getConstantState();
    }

    private static Object icon(Context c, int id) {
        return ContextCompat.getDrawable(c, id).getConstantState();
    }

    private static MevizaVideoPlayer player(Activity a) {
        // Video screens hold the player under one id and the live screen under another.
        return a.findViewById(a instanceof VideoPlayer ? R.id.videoplayer : R.id.liveVideoPlayer);
    }

    private static ShadowVideoView videoView(Activity a) {
        // The player's first child is taken as its VideoView.
        return shadowOf((VideoView) player(a).getChildAt(0));
    }

    private static File store(File f) throws IOException {
        // An empty file is enough for the players to treat the video as stored.
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /** A saved chapter, stored as a file or only on the server; its media plays for a minute. */
    private static Videolar chapter(int id, boolean stored) throws IOException {
        Videolar v = saved(id, "tezkiretulevliya", "bolum" + id + ".mp3");
        // Stored chapters play from the file path and others from the server address; the media
        // entry must be keyed on the same path the player opens.
        String path = stored ? store(StorageUtils.getVideoFile(app(), v)).getPath() : v.getSunucu2();
        // MediaInfo with a length of 60000 ms and a preparation delay of 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(60000, 100));
        return v;
    }

    /** An Altın Öğüt video, on the server only until its file is stored. */
    private static Videolar ogut(int id) {
        return saved(id, "ogut", "ogut" + id + ".mp4");
    }

    private static Videolar saved(int id, String type, String file) {
        Videolar v = new Videolar();
        v.setSyncID(id);
        v.setTur(type);
        v.setBaslik("Bölüm " + id);
        v.setAciklama("Açıklama " + id);
        // The server address is built from the file name, and the video id is the sync id with a
        // yt prefix.
        v.setSunucu2("http://www.content-host.example/media/" + file);
        v.setYoutubeURL("yt" + id);
        db().saveVideo(v);
        return v;
    }

    private static Intent audio(Videolar v, Integer... all) {
        Intent intent = new Intent(app(), AudioPlayer.class).putExtra("audioContent", v);
        // The id list extra is added only when ids are given, so single-chapter screens get none.
        return all.length == 0 ? intent : intent.putIntegerArrayListExtra("allTracks", new ArrayList<>(Arrays.asList(all)));
    }

    private static Intent video(Videolar v) {
        return new Intent(app(), VideoPlayer.class).putExtra("videoContent", v);
    }
}
