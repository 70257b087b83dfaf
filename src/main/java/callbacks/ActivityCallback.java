/*
 * Receives the result text of a check once it has finished.
 */
package callbacks;

public interface ActivityCallback {

    void onCheckFinished(String result);
}
