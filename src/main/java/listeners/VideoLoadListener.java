/*
 * Single-method callback that hands a loaded Videolar to its receiver.
 */
package listeners;

import air.com.meviza.AbdulkadirGeylani.models.Videolar;

public interface VideoLoadListener {

    void onVideoLoaded(Videolar video);
}
