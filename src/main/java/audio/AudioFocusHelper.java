/*
 * Requests and releases music-stream audio focus through the system audio manager and acts as its
 * own focus-change callback. It turns the system's focus codes into the listener's gain and loss
 * calls. requestFocus and abandonFocus return true only when the system grants the request.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;

import focus.AudioFocusListener;

/** Requests and gives up the music audio focus and reports focus changes to the listener. */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        // This may be null when the service is unavailable, and then both focus methods return
        // false without calling the system.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public boolean requestFocus() {
        return audioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @SuppressWarnings("deprecation")
    public boolean abandonFocus() {
        return audioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (listener == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Full and transient loss are both reported as loss without ducking. Codes not listed
            // here are ignored.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onLostAudioFocus(true);
                break;
        }
    }
}
