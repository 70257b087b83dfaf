/*
 * Tells a host about download changes, finished refreshes and settings refreshes.
 */
package callbacks;

public interface HostActivityCallback {

    void onDownloadsChanged();

    void refreshCompleted();

    void refreshSettings();
}
