/*
 * Runs track playback as a started service. onStartCommand maps action intents from the app, from
 * the notification buttons and, through MediaButtonReceiver, from media buttons onto play, pause,
 * stop, skip and seek requests. Those requests move a small PlaybackState machine and mostly
 * funnel into configAndStartMediaPlayer, which applies the current audio focus. One MediaPlayer is
 * prepared asynchronously, started in onPrepared, and a once-a-second timer reports its progress.
 * Status goes out as local broadcasts with a numeric "status" extra, the media session and a
 * foreground notification mirror the state, and processStopRequest is the shared teardown path
 * that ends with stopSelf.
 */
package air.com.meviza.AbdulkadirGeylani.services;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.activities.AudioPlayer;
import air.com.meviza.AbdulkadirGeylani.audioplayer.MevizaPlayerView;
import air.com.meviza.AbdulkadirGeylani.models.Track;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import logging.AppLogger;
import audio.AudioFocusHelper;
import focus.AudioFocusListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, AudioFocusListener {

    /**
     * Keys are prefixed with the class's full name so they cannot clash with other extras. The
     * first two carry positions from broadcastProgress in MediaPlayer milliseconds, and the third
     * is read by seekFromIntent.
     */
    public static final String CURRENT_TRACK_TIME_EXTRA = AudioService.class.getName() + ".CurrentTrackPlayingTime";
    public static final String ALL_TRACK_PLAY_TIME_EXTRA = AudioService.class.getName() + ".AllTrackPlayTime";
    public static final String JUMP_TO_POS_EXTRA = AudioService.class.getName() + ".service_jump_to_pos";

    /**
     * -1 means no seek is pending. seekFromIntent sets it, and configAndStartMediaPlayer consumes
     * it and puts it back to -1.
     */
    private int seekPosition = -1;
    /**
     * Replaced only when a PLAY intent carries the content id list. The skip methods check only
     * that it is non-null and do nothing while it is null.
     */
    private ArrayList<Integer> queue;
    /**
     * Replaced by each PLAY intent that carries a track. Its path is compared with the previous
     * one to decide whether to reload or just toggle.
     */
    private Track track;
    /**
     * The same id is used by startForeground, both notify calls and cancelNotification, so every
     * update replaces the one foreground notification.
     */
    private final int notificationId = 43;//idnetity number of our notification
    /**
     * togglePlayback treats STOPPED and PAUSED as "play" and every other value as "pause".
     */
    private PlaybackState playbackState = PlaybackState.STOPPED;//mevcut state
    /**
     * Starts unfocused, so configAndStartMediaPlayer will not start the player until
     * tryToGetAudioFocus or onGainedAudioFocus sets FOCUSED.
     */
    private AudioFocusState audioFocus = AudioFocusState.NO_FOCUS_NO_DUCK;
    private AudioFocusHelper audioFocusHelper = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Set from the track in playAudio and used as the text of every notification update.
     */
    private String currentTitle = "";

    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * Keeps playAudio from rebuilding the foreground notification. It is cleared only when
     * releaseResources stops the foreground state.
     */
    private boolean foregroundStarted = false;
    /**
     * When true, the next onPrepared or configAndStartMediaPlayer call stops playback instead of
     * starting it, then clears the flag.
     */
    private boolean stopRequested = false;
    /**
     * Held only while an http or https stream is being played. releaseResources drops it on every
     * call.
     */
    private WifiManager.WifiLock wifiLock;
    private MediaSessionCompat mediaSession;
    private BroadcastReceiver noisyReceiver;

    private NotificationManager notificationManager;
    /**
     * pauseBuilder is the layout shown while playing and carries the pause button. playBuilder is
     * the layout shown while paused and carries play and stop. Both are built lazily in
     * setUpAsForeground.
     */
    private NotificationCompat.Builder pauseBuilder;
    private NotificationCompat.Builder playBuilder;
    private int notificationColor;
    /**
     * Built once, on first use, in setUpAsForeground. It stays null if decoding or allocation runs
     * out of memory.
     */
    private Bitmap largeIcon;
    /**
     * A 1x1 bitmap filled with the notification colour and used as the session's display icon. It
     * stays null if the allocation fails.
     */
    private Bitmap placeholderArt;
    /**
     * Set by the AudioFocusListener callbacks. configAndStartMediaPlayer turns each value into a
     * pause, a 0.1 volume or full volume.
     */
    private enum AudioFocusState { // durumlar
        /**
         * Odak yok - sesi kısarak da çalamayız.
         */
        NO_FOCUS_NO_DUCK,

        /**
         * Odak yok - ancak kısık sesle çalmaya devam edebiliriz.
         */
        NO_FOCUS_CAN_DUCK,

        /**
         * Odak var - normal olarak çalmalıyız.
         */
        FOCUSED
    }

    /**
     * PREPARING lasts from prepareAsync until onPrepared. A toggle in that state reaches
     * pausePlayback, which ignores it.
     */
    private enum PlaybackState { // durumlar
        STOPPED,    // şu anda durdurulmuş - stopped
        PREPARING,  // şu anda hazırlanıyor - preparing
        PLAYING,    // şu anda oynanıyor -playing
        PAUSED      // şu anda duraklatıldı - paused
    }

    /**
     * The service is only started, never bound, so returning null refuses any bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the long-lived helpers once. The wifi lock is created here but acquired only in
     * playAudio, and the noisy receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate() {
        AppLogger.log("Creating service");

        Context context = getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PlayerAudioLock");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        noisyReceiver = new BecomingNoisyReceiver();

        // AUDIO_BECOMING_NOISY is sent when output is about to move to the speaker, for example
        // when headphones are unplugged.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);

        ComponentName mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);

        mediaSession = new MediaSessionCompat(context, "PlayerMediaSession", mediaButtonReceiver, null);
        //callbackları yonetiyor
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS); //önceki ve sonraki butonları harekete geciriyor

        mediaSession.setCallback(new MediaSessionCallback()); // Gelen butonların işlenmesini sağlıyoruz.

        // Notification channels exist only from API 26. There, notifications posted on the channel
        // id require it to exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        notificationColor = ContextCompat.getColor(this, R.color.audio_notification_color);

        // If the bitmap cannot be allocated, placeholderArt stays null and updateMediaMetadata
        // leaves out the icon instead of failing.
        try {
            placeholderArt = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(placeholderArt);
            c.drawColor(notificationColor);
        } catch (OutOfMemoryError e) {
            AppLogger.log("outofmemory " + e);
        }
    }

    /**
     * Routes session transport controls to the same methods the action intents use, so buttons and
     * intents share one state machine.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onSkipToPrevious() {
            skipToPrevious();
        }

        @Override
        public void onStop() {
            stopPlayback();
        }

        @Override
        public void onPause() {
            pausePlayback();
        }

        @Override
        public void onPlay() {
            playRequest();
        }

        @Override
        public void onSkipToNext() {
            skipToNext();
        }
    }


    /**
     * Pauses when output turns noisy. pausePlayback acts only when PLAYING; in STOPPED it calls
     * stopSelf.
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
                pausePlayback();
        }
    }

    /**
     * A pause caused by losing focus leaves playbackState at PLAYING, so regaining focus restarts
     * the player at full volume. A user pause sets PAUSED, so that case is not restarted here.
     */
    @Override
    public void onGainedAudioFocus() {
        AppLogger.log("onGainedAudioFocus");
        audioFocus = AudioFocusState.FOCUSED;

        //odaktan aldigimizda her şey duruyorsa kaliyor.
        if(playbackState == PlaybackState.PLAYING)
            configAndStartMediaPlayer(false);
    }

    /**
     * Acts only if the player is actually playing. With canDuck, configAndStartMediaPlayer lowers
     * the volume to 0.1; otherwise it pauses the player without changing playbackState.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        AppLogger.log("onLostAudioFocus");
        audioFocus = canDuck ? AudioFocusState.NO_FOCUS_CAN_DUCK : AudioFocusState.NO_FOCUS_NO_DUCK;

        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            // we will continue to play when we become focused again:
            configAndStartMediaPlayer(false);
        }
    }

    /**
     * Tears everything down through processStopRequest, which already broadcasts status 0, then
     * broadcasts status 4. Nothing here starts another track.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AppLogger.log("onCompletion");
        processStopRequest();
        broadcastStatus(4);
    }

    /**
     * Called when prepareAsync finishes. The state becomes PLAYING before the player is started,
     * and configAndStartMediaPlayer starts it only if focus allows, so PLAYING can hold while the
     * player is silent.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        AppLogger.log("onPrepared");
        playbackState = PlaybackState.PLAYING;

        if(stopRequested) {
            stopPlayback();
            stopRequested = false;
            return;
        }

        updateMediaMetadata(); // media session'a mevcut parça bilgileri aktarılıyor
        broadcastStatus(5);
        updatePlayingNotification(currentTitle);
        configAndStartMediaPlayer(false);
    }

    /**
     * With a null intent the service stops itself only if nothing is loaded, so an active or
     * paused session survives.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        if(startIntent == null) {
            if(PlaybackState.STOPPED == playbackState) {
                stopSelf();
            }

            return Service.START_NOT_STICKY;
        }

        String action = startIntent.getAction();
        AppLogger.log("onStartCommand is " + action);
        Bundle bundle = startIntent.getExtras();
        // Each action maps to one request method. Any action not listed falls to the default
        // branch.
        switch (action){
            case "air.com.meviza.AbdulkadirGeylani.action.PLAY":
                // Example: while track A plays, PLAY with A toggles and pauses it. PLAY with track
                // B forces STOPPED, so togglePlayback reaches playRequest and playAudio, which
                // load B.
                if(bundle != null && bundle.containsKey(MevizaPlayerView.playingTrackExtra)){
                    // The old path is captured before track is overwritten so the two can be
                    // compared.
                    String playingPath = track == null ? null : track.getPath();
                    track = bundle.getParcelable(MevizaPlayerView.playingTrackExtra);
                    if(track != null){
                        AppLogger.log("Track detay: " + track.toString());

                        if(!TextUtils.equals(playingPath, track.getPath())) {
                            AppLogger.log("audio request has changed...");
                            playbackState = PlaybackState.STOPPED; // another track: load it, neither resume nor pause the old one
                        }
                    }
                }
                // If this extra is absent, the previous queue is kept.
                if(bundle != null && bundle.containsKey(MevizaPlayerView.playingContentIdsExtra)) {
                    queue = bundle.getIntegerArrayList(MevizaPlayerView.playingContentIdsExtra);
                }
                // Also runs when the intent has no track extra, as from the notification's play
                // button, and then resumes or pauses the current track.
                togglePlayback();
                break;
            case "air.com.meviza.AbdulkadirGeylani.action.REWIND":
                skipToPrevious();
                break;
            case "air.com.meviza.AbdulkadirGeylani.action.SKIP":
                skipToNext();
                break;
            case "air.com.meviza.AbdulkadirGeylani.action.STOP":
                stopPlayback();
                break;
            case "air.com.meviza.AbdulkadirGeylani.action.PAUSE":
                pausePlayback();
                break;
            case "air.com.meviza.AbdulkadirGeylani.action.JUMP_TO":
                seekFromIntent(startIntent);
                break;
            case "air.com.meviza.AbdulkadirGeylani.action.TOGGLE_PLAYBACK":
                this.togglePlayback();
                break;
            default:
                // Media button intents land here. handleIntent turns them into calls on the
                // MediaSessionCallback.
                MediaButtonReceiver.handleIntent(mediaSession, startIntent);
        }
        // The system will not recreate the service with a null intent after killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * PAUSED or STOPPED leads to playRequest. PLAYING or PREPARING goes to pausePlayback, which
     * does nothing for PREPARING.
     */
    private void togglePlayback() {
        if((PlaybackState.PAUSED == playbackState) || (PlaybackState.STOPPED == playbackState))
            playRequest();
        else
            pausePlayback();
    }

    /**
     * Synchronized on the service so the progress timer thread never sees the player
     * half-released. resetPlayer frees the player and deactivates the session, stopForeground
     * removes the notification, and the wifi lock is released in every case.
     */
    private synchronized void releaseResources(boolean resetPlayer, boolean stopForeground) {
        AppLogger.log("relaxResources");

        //service in ön planda olmasına izin vermesin.
        if(stopForeground) {
            stopForeground(true);
            foregroundStarted = false;
        }

        // servisi kapatınca player objesini de kapatıyoruz
        if(resetPlayer && mediaPlayer != null) {
            // Once mediaPlayer is null, the next createMediaPlayer builds a fresh player and
            // reactivates the session.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer =null;
            mediaSession.setActive(false);
        }

        // wifi kilidi tutuluyorsa bırakılır.
        if(wifiLock.isHeld()) wifiLock.release();
    }

    // kayıtlı sesten müziği başlatıyor.
    private void playAudio() {
        // Loads the track from scratch. It validates the path, creates or resets the player, sets
        // the data source and calls prepareAsync, and onPrepared continues from there. Every
        // failure path broadcasts status 0 and runs stopPlayback.
        AppLogger.log("playAudio...");
        playbackState = PlaybackState.STOPPED; // şuan stopped durumunda

        // Only the wifi lock is dropped here. The player and foreground state are kept, because
        // createMediaPlayer reuses an existing player by resetting it.
        releaseResources(false, false);

        try {
            String trackUrl = track == null ? null : track.getPath();

            if(track == null || trackUrl == null) {
                broadcastStatus(0);
                stopPlayback();
                return;
            }

            // Only the http: and https: prefixes count as streams; anything else is treated as a
            // file path. A "content:" URI, for example, fails the exists() check and stops
            // playback.
            boolean streaming = trackUrl.startsWith("http:") || trackUrl.startsWith("https:");
            if(!streaming) {
                File file = new File(trackUrl);
                if(!file.exists()) {
                    broadcastStatus(0);
                    stopPlayback();
                    return;
                }
            }

            AppLogger.log("okay, we are preparing to play - streaming is: %b", streaming);
            createMediaPlayer();
            // The stream type must be set before preparing.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            updatePlaybackState(PlaybackStateCompat.STATE_CONNECTING);
            currentTitle = track.getTitle();
            // An IllegalStateException means the player was not idle. It is reset, and the stream
            // type is set again because reset clears it, before one more try. A second
            // IllegalStateException is not caught in this method.
            try {
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(trackUrl));
            } catch(IllegalStateException illegalStateException) {
                AppLogger.log("IllegalStateException() while setting data source, trying to reset...");
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(trackUrl));
            }

            // PREPARING is set only after the data source is accepted. Until then the state stays
            // at the STOPPED value set above.
            playbackState = PlaybackState.PREPARING;

            // Goes foreground before prepareAsync, so the service is already foreground while a
            // stream buffers.
            if(!foregroundStarted) {
                setUpAsForeground(currentTitle);
            }

            AppLogger.log("preparingAsync()...");
            mediaPlayer.prepareAsync();
            // The lock is taken only for network streams. When a local file follows a stream, any
            // lock still held is let go.
            if(streaming) {
                wifiLock.acquire();
            } else if(wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch(IOException e) {
            AppLogger.logError("IOException playing file: %s", e.getMessage());
            e.printStackTrace();
            broadcastStatus(0);
            stopPlayback();
        }
    }

    /**
     * A missing extra means position 0. Seeks in STOPPED or PREPARING are dropped because the
     * player may be absent or unprepared. Example: while PAUSED, JUMP_TO with 30000 seeks,
     * broadcasts progress 30000 and stays paused. While PLAYING, the player keeps playing and the
     * progress timer is started again.
     */
    private void seekFromIntent(Intent startIntent) {
        int position = startIntent.getIntExtra(JUMP_TO_POS_EXTRA, 0);
        if(playbackState == PlaybackState.PLAYING || playbackState == PlaybackState.PAUSED) {
            mediaPlayer.seekTo(position);
            seekPosition = position; // set the position so we can update the broadcaster soon

            configAndStartMediaPlayer(true);
        }
    }

    /**
     * The position is reported only while the player is playing, otherwise 0. The same full set of
     * transport actions is advertised in every state.
     */
    private void updatePlaybackState(int state) {
        long currentPosition = 0;
        if(mediaPlayer != null && mediaPlayer.isPlaying())
            currentPosition = mediaPlayer.getCurrentPosition();

        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        playbackstateBuilder.setState(state, currentPosition, 1.0f);
        playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_REWIND
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * Broadcasts status 1 and publishes the title, the duration once the player knows it, and the
     * placeholder icon, if one was allocated.
     */
    private void updateMediaMetadata() {
        if(track == null) return;

        final Track playingSong = track;
        broadcastStatus(1);

        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, playingSong.getTitle());

        if(mediaPlayer.getDuration() > 0) // prepared, not yet started: the duration is known
            metaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer.getDuration());

        if(placeholderArt != null)
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, placeholderArt);
        mediaSession.setMetadata(metaData.build());
    }

    /**
     * The button PendingIntents target this service's own actions, so each tap comes back through
     * onStartCommand. The builders are created once and later calls only change their text. The
     * service always enters the foreground with the playing layout.
     */
    private void setUpAsForeground(String text) {
        AppLogger.log("setUpAsForeground");

        Context context = getApplicationContext();

        // Tapping the notification body opens the AudioPlayer activity.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(getApplicationContext(), AudioPlayer.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pausePendingIntent = PendingIntent.getService(context, 2,
                buildServiceIntent(this, "air.com.meviza.AbdulkadirGeylani.action.PAUSE"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playPendingIntent = PendingIntent.getService(context, 5,
                buildServiceIntent(this, "air.com.meviza.AbdulkadirGeylani.action.PLAY"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent rewindPendingIntent = PendingIntent.getService(context, 1,
                buildServiceIntent(this, "air.com.meviza.AbdulkadirGeylani.action.REWIND"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent skipNextPendingIntent = PendingIntent.getService(context, 3,
                buildServiceIntent(this, "air.com.meviza.AbdulkadirGeylani.action.SKIP"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stopPendingIntent = PendingIntent.getService(context, 4,
                buildServiceIntent(this, "air.com.meviza.AbdulkadirGeylani.action.STOP"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The icon is drawn centred on a coloured square twice its size. Example: a 48x48 icon
        // gives a 96x96 bitmap with the icon drawn at (24, 24). If memory runs out, largeIcon
        // stays null.
        if(largeIcon == null){
            try {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_player_notification);
                int width = icon.getWidth();
                int height = icon.getHeight();

                ColorDrawable color = new ColorDrawable(ContextCompat.getColor(context, R.color.audio_notification_background_color));
                Bitmap background = Bitmap.createBitmap(width*2, height*2, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(background);
                int canvasWidth = canvas.getWidth();
                int canvasHeight = canvas.getHeight();

                color.setBounds(0, 0, canvasWidth, canvasHeight);
                color.draw(canvas);
                canvas.drawBitmap(icon, width/2, height/2, null);
                largeIcon = background;
            } catch(OutOfMemoryError e) {
                AppLogger.log("mNotificationIcon outofmemory :" + e.getMessage());
            }
        }

        // The compact view shows all three actions by their indices: previous, pause and next.
        if(pauseBuilder == null){
            pauseBuilder = new NotificationCompat.Builder(context, "meviza_audio_playback")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(notificationColor)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(pi)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_previous, getString(R.string.previous), rewindPendingIntent) // #0
                    .addAction(R.drawable.ic_pause, getString(R.string.pause), pausePendingIntent) // #1
                    .addAction(R.drawable.ic_next, getString(R.string.next), skipNextPendingIntent) // #2
                    .setShowWhen(false)
                    .setWhen(0)
                    .setLargeIcon(largeIcon)
                    .setStyle(new MediaStyle()

                            .setShowActionsInCompactView(0, 1, 2)
                            .setMediaSession(mediaSession.getSessionToken()));
        }
        pauseBuilder.setTicker(text);
        pauseBuilder.setContentText(text);

        // Only two actions are added here, so the compact view lists indices 0 and 1: play and
        // stop.
        if(playBuilder == null){
            playBuilder = new NotificationCompat.Builder(context, "meviza_audio_playback")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(notificationColor)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(pi)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_play, getString(R.string.play), playPendingIntent)
                    .addAction(R.drawable.ic_stop, getString(R.string.stop), stopPendingIntent)
                    .setShowWhen(false)
                    .setWhen(0)
                    .setLargeIcon(largeIcon)
                    .setStyle(new MediaStyle()

                            .setShowActionsInCompactView(0, 1)
                            .setMediaSession(mediaSession.getSessionToken()));
        }
        playBuilder.setContentText(text);

        // Marks the service as foreground with the playing layout, including when playRequest
        // resumes from a pause.
        startForeground(notificationId, pauseBuilder.build());
        foregroundStarted = true;
    }

    private Intent buildServiceIntent(Context context, String action) {
        Intent svcIntent = new Intent(context, AudioService.class);
        svcIntent.setAction(action);
        return svcIntent;
    }

    /**
     * IMPORTANCE_LOW keeps the ongoing playback notification from making sound.
     */
    private void createNotificationChannel() {
        final String channelId = getString(R.string.notification_channel_audio);
        NotificationChannel audioChannel = new NotificationChannel("meviza_audio_playback", channelId, NotificationManager.IMPORTANCE_LOW);
        if(notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(audioChannel);
        }
    }

    /**
     * Does not choose a track itself. It tears playback down and broadcasts status 6, or 7 in
     * skipToPrevious, and does nothing while queue is null.
     */
    private void skipToNext() {
        if(queue == null) return;

        AppLogger.log("Next Track");
        processStopRequest();
        broadcastStatus(6);
    }

    private void skipToPrevious() {
        if(queue == null) return;
        AppLogger.log("Prev Track");
        processStopRequest();
        broadcastStatus(7);
    }

    /**
     * Asks for focus only when not already focused. If the request fails, the old state stays, so
     * configAndStartMediaPlayer may pause or duck.
     */
    private void tryToGetAudioFocus() {
        AppLogger.log("tryToGetAudioFocus");

        if(audioFocus != AudioFocusState.FOCUSED && audioFocusHelper != null && audioFocusHelper.requestFocus())
            audioFocus = AudioFocusState.FOCUSED;
    }

    /**
     * Both notify helpers need setUpAsForeground to have built the builders. They reuse
     * notificationId, so they replace the foreground notification in place.
     */
    private void updatePlayingNotification(String text) {
        pauseBuilder.setContentText(text);
        notificationManager.notify(notificationId, pauseBuilder.build());
    }

    private void updatePausedNotification(String text) {
        playBuilder.setContentText(text);
        notificationManager.notify(notificationId, playBuilder.build());
    }

    /**
     * Status 3 marks a progress report and comes with the position and the duration.
     */
    private void broadcastProgress(final int currentPos, final int duration) {
        Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.audio.AudioUpdate");
        intent.putExtra("status", 3);
        intent.putExtra(CURRENT_TRACK_TIME_EXTRA, currentPos);
        intent.putExtra(ALL_TRACK_PLAY_TIME_EXTRA, duration);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Every update uses one action, and receivers tell them apart by the "status" extra.
     */
    private void broadcastStatus(final int status) {

        Intent intent = new Intent("air.com.meviza.AbdulkadirGeylani.audio.AudioUpdate");
        intent.putExtra("status", status);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Each call creates a new Timer that fires at once and then every 1000 ms on its own thread.
     * It cancels itself on the first tick that finds the player null or not playing, such as right
     * after a pause.
     */
    private void startProgressTimer() {
        try {
            Timer progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    synchronized(AudioService.this) { // releaseResources waits: the player is not released amid these calls
                        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                            broadcastProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        } else {
                            progressTimer.cancel();
                            progressTimer.purge();
                        }
                    }
                }
            }, 0, 1000);
        } catch(Exception timerError) {
            timerError.printStackTrace();
        }
    }

    /**
     * Removes the notification after stopForeground, in case a notify call posted it again.
     */
    private void cancelNotification() {
        if(notificationManager != null) {
            try {
                notificationManager.cancel(notificationId);
            } catch(NullPointerException notificationException) {
                notificationException.printStackTrace();
            }
        }
    }

    /**
     * The order matters: the state is set first, the player and foreground are released, focus is
     * given up, the service is stopped, the stopped state is published, the session is released,
     * the notification is cancelled, and finally status 0 is broadcast.
     */
    private void processStopRequest() {
        playbackState = PlaybackState.STOPPED;
        releaseResources(true, true);
        giveUpAudioFocus();
        stopSelf(); // servisi durdurulduktan sonra bir daha baslarsak -> onStartCommand(i, i, i) tekrar cagirilir.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        mediaSession.release();
        cancelNotification();
        broadcastStatus(0);
    }

    /**
     * Abandons focus only when focused. If abandonFocus returns false, the state stays FOCUSED.
     */
    private void giveUpAudioFocus() {
        AppLogger.log("giveUpAudioFocus");
        if(audioFocus == AudioFocusState.FOCUSED && audioFocusHelper != null && audioFocusHelper.abandonFocus())
            audioFocus = AudioFocusState.NO_FOCUS_NO_DUCK;
    }

    /**
     * Requires a non-null mediaPlayer. It applies focus to the player, refreshes the status
     * broadcast and notification for the current state, honours stopRequested, then either
     * performs a pending seek or starts the player, and finally starts the progress timer.
     */
    private void configAndStartMediaPlayer(boolean forceSeek) {
        AppLogger.log("configAndStartMediaPlayer()");

        // Pauses the player but leaves playbackState unchanged, which lets onGainedAudioFocus
        // resume it later.
        if(audioFocus == AudioFocusState.NO_FOCUS_NO_DUCK) {
            if(mediaPlayer.isPlaying()) {
                AppLogger.log("AudioFocus.NO_FOCUS_NO_DUCK");
                mediaPlayer.pause();
                broadcastStatus(2);
                updatePausedNotification(currentTitle);
            }

            return; // no focus so we can't do anything:
        } else if(audioFocus == AudioFocusState.NO_FOCUS_CAN_DUCK) {
            mediaPlayer.setVolume(0.1f, 0.1f);// durum: sesi kısarak çalmaya devam ediyoruz
            AppLogger.log("AudioFocus.NO_FOCUS_CAN_DUCK");
        } else { // audioFocus == AudioFocus.FOCUSED
            mediaPlayer.setVolume(1.0f, 1.0f); // focused, hard rockin' loud!
            AppLogger.log("we can be loud: " + audioFocus + " and state = " + playbackState);

            if(playbackState == PlaybackState.PAUSED) {
                broadcastStatus(2);
                updatePausedNotification(currentTitle);
                AppLogger.log("sohbet oynamıyordu, iconlar güncellendi.");
            } else if(playbackState == PlaybackState.PLAYING) {
                broadcastStatus(1);
                updatePlayingNotification(currentTitle);
                AppLogger.log("icons changes for playing");
            }
        }

        if(stopRequested) {
            stopPlayback();
            stopRequested = false;
            return;
        }

        // başlamadan önce dinleme konumumuzun devam edip etmediğini görmemiz gerekir (çalma)
        AppLogger.log("checking if playing...");
        // Example: with forceSeek false and a prepared, idle player, it starts playing. With
        // forceSeek true and seekPosition -1, it also falls through to start().
        if(!mediaPlayer.isPlaying()) {
            boolean shouldSeek = forceSeek;
            if(shouldSeek) {
                int position = seekPosition;
                AppLogger.log("got timing: %d, seeking and updating later...", position);
                broadcastProgress(position, mediaPlayer.getDuration());
                shouldSeek = position > -1;
            }

            if(shouldSeek) {
                AppLogger.log("playing seek to...");

                mediaPlayer.seekTo(seekPosition);
                seekPosition = -1;
                // After a forced seek the method returns without starting the player or the timer.
                return;
            } else {
                AppLogger.log("Now, playing...");
                mediaPlayer.start();
            }
        }

        startProgressTimer();
    }

    /**
     * Publishes STOPPED before the teardown, then processStopRequest publishes it again and
     * releases the session.
     */
    private void stopPlayback() {
        AppLogger.log("stopRequest...");
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        processStopRequest(); // service has been stopped:
    }

    /**
     * Ignored while no track is set. STOPPED loads the track, PAUSED resumes it, and PLAYING or
     * PREPARING get only the focus request.
     */
    private void playRequest() {

        if(track == null) return;

        tryToGetAudioFocus();
        if(PlaybackState.STOPPED == playbackState) {
            playAudio();   //need to request data first
        } else if(PlaybackState.PAUSED == playbackState) {
            playbackState = PlaybackState.PLAYING;
            // Puts the notification back to the playing layout through startForeground.
            setUpAsForeground(currentTitle);
            configAndStartMediaPlayer(false);
            broadcastStatus(1);
        }
    }

    /**
     * In PLAYING it pauses while keeping the player for a resume, drops only the wifi lock, and
     * shows the paused layout. In STOPPED it stops the service. PREPARING and PAUSED are left
     * alone.
     */
    private void pausePlayback() {
        AppLogger.log("pauseRequest...");

        if(PlaybackState.PLAYING == playbackState) {
            playbackState = PlaybackState.PAUSED;
            mediaPlayer.pause();
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            releaseResources(false, false);
            updatePausedNotification(currentTitle);
            broadcastStatus(2);
        } else if(PlaybackState.STOPPED == playbackState) {
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            stopSelf(); // stop playback and remove any pending requests to start us again:
        }
    }

    /**
     * The first call builds a player that holds a partial wake lock while playing, registers this
     * service's listeners and activates the session. Later calls reset the existing player back to
     * idle so setDataSource can run again.
     */
    private void createMediaPlayer() {
        if(mediaPlayer == null) { // eger mediaPlayer yoksa yeniden olusturuyoruz.
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaSession.setActive(true);
        } else {
            AppLogger.log("resetting mPlayer...");
            mediaPlayer.reset();
        }
    }

    /**
     * Returning true keeps MediaPlayer from calling onCompletion after the error. Unlike
     * processStopRequest, the service is not stopped and the session is not released, so a later
     * PLAY can load again with a new player.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        AppLogger.log("Media player error! Resetting.");
        AppLogger.logError("Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        playbackState = PlaybackState.STOPPED;
        broadcastStatus(0);
        releaseResources(true, true);
        giveUpAudioFocus();
        return true; // true indicates we handled the error
    }

    /**
     * Unregisters the receiver registered in onCreate and releases everything, even if no stop
     * request ran.
     */
    @Override
    public void onDestroy() {
        playbackState = PlaybackState.STOPPED;
        unregisterReceiver(noisyReceiver);
        releaseResources(true, true);
        giveUpAudioFocus();
        mediaSession.release();

        super.onDestroy();
    }
}
