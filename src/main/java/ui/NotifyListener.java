/*
 * Callback that receives the list of Bildirimler notifications once they are loaded.
 */
package ui;

import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;

import java.util.List;

public interface NotifyListener {

    void onNotificationsLoaded(List<Bildirimler> notifications);
}
