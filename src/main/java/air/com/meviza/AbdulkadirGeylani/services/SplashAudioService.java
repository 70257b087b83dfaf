/*
 * Plays a single sound from the app's assets as a started service. An AUDIO_PLAY intent names the
 * asset path in its "audioContent" extra. Each request releases any earlier player first, so a new
 * sound cuts off the previous one, and the service stops itself when playback completes or fails.
 */
package air.com.meviza.AbdulkadirGeylani.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import logging.AppLogger;

/**
 * mediaPlayer holds at most one player, which releasePlayer frees on a new request, on failure and
 * in onDestroy.
 */
public class SplashAudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        AppLogger.log("Completed");
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        AppLogger.log("onError in SplashAudioService");
        AppLogger.logError("Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
        stopSelf();
        return true;
    }

    /**
     * Starts as soon as the asynchronous prepare finishes, using the field, which holds the player
     * being prepared.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        mediaPlayer.start();
    }

    /**
     * Actions other than AUDIO_PLAY are ignored. A null intent or action is not handled here.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        String action = startIntent.getAction();
        switch (action){
            case "AUDIO_PLAY":
                releasePlayer();

                mediaPlayer = new MediaPlayer();
                try {
                    String audioContent = startIntent.getStringExtra("audioContent");
                    // openFd works only for assets stored uncompressed. Otherwise it throws, and
                    // the catch below releases the player and stops the service.
                    AssetFileDescriptor descriptor = getAssets().openFd(audioContent);
                    try {
                        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    } finally {
                        descriptor.close(); // the player keeps its own copy of the descriptor
                    }
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.prepareAsync();
                } catch(Exception ex) {
                    ex.printStackTrace();
                    releasePlayer();
                    stopSelf();
                }
                break;
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Resets and then releases the player, and nulls the field so repeated calls do nothing.
     */
    private void releasePlayer() {
        if(mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
