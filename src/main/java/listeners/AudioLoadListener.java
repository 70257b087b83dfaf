/*
 * Callback that receives one Videolar, which VideoLookupTask may pass as null.
 */
package listeners;

import air.com.meviza.AbdulkadirGeylani.models.Videolar;

public interface AudioLoadListener {

    void onAudioLoaded(Videolar video);
}
