/*
 * Three player events, each delivered as a call without arguments: track ended, next and previous.
 */
package player;

public interface PlayerCallback {

    void onTrackEnded();

    void onNext();

    void onPrevious();
}
