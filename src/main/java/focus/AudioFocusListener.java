/*
 * Callbacks for gaining audio focus and for losing it.
 */
package focus;

public interface AudioFocusListener {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
