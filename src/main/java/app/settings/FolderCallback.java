/*
 * Delivers the download folder a user picked to a single listener.
 */
package app.settings;

import air.com.meviza.AbdulkadirGeylani.models.DownloadFolders;

public interface FolderCallback {

    void onFolderChosen(DownloadFolders folder);


}
