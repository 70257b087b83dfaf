/*
 * Checks the settings screen. Each switch row, found by its title, must flip the value
 * PreferenceStore reads back. The storage-location row offers only the app folder at the default
 * SDK level; with SDK_INT set to P it also offers device storage. Choosing that asks for write
 * permission, then moves the stored files, saves the new location and shows it as the row's
 * summary. tapRow scrolls a preference into view by title and taps it.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.settings2.PreferenceStore;

import static air.com.meviza.AbdulkadirGeylani.activities.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreenTest extends AppTest {

    @Test
    public void eachSwitchWritesTheKeyPreferenceStoreReads() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        PreferenceStore prefs = PreferenceStore.getInstance(app());
        flips(settings, "Yeni içerikleri otomatik kontrol et", prefs::isAutoCheckContent);
        flips(settings, "Okuduğum sayfayı hatırla", prefs::isAutoSaveBookmark);
        flips(settings, "Otomatik oynat", prefs::isPlayAutoStart);
        flips(settings, "Kaldığım yerden devam et", prefs::isAutoSavePosition);
        flips(settings, "Bölümleri art arda oynat", prefs::isPlaylistMode);
        flips(settings, "Hücresel veri kullan", prefs::isUsageMobileNet);
        flips(settings, "Açılış sesi", prefs::isPlayIntroSound);
    }

    private static void flips(SettingsActivity settings, String title, BooleanSupplier read) {
        // The value is read before and after the tap and must be inverted, so the test holds
        // whatever the stored starting value is.
        boolean before = read.getAsBoolean();
        tapRow(settings, title);
        assertEquals(title, !before, read.getAsBoolean());
    }

    @Test
    public void aNewLocationAsksThePermissionThenMovesTheFilesAndIsKept() throws Exception {
        String appFolder = app().getExternalFilesDir(null).getAbsolutePath();
        String device = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        // The location starts at the app folder, and a three-byte video is written under it so the
        // move has a file to carry.
        PreferenceStore.getInstance(app()).setAppLocation(appFolder);
        File video = new File(appFolder, "meviza/altinogutler/ogut.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        tapRow(open(SettingsActivity.class, null), "Kayıt konumu");
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount()); // Android 10 on: the app folder

        // With SDK_INT set to P, the location dialog also lists device storage, which needs
        // WRITE_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        SettingsActivity settings = open(SettingsActivity.class, null);
        tapRow(settings, "Kayıt konumu");
        ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row is found by its text "Dahili hafıza"; the position argument passed is 0.
        choice.performItemClick(withText(choice, "Dahili hafıza"), 0, 0);
        idle(100);
        // The permission is requested first, before any file is moved.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED}); // the system's answer

        // The move finishes in the background; the new location is stored once it is done, so the
        // wait is on that value.
        waitFor(() -> device.equals(PreferenceStore.getInstance(app()).getAppLocation()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(device, "meviza/altinogutler/ogut.mp4").toPath()));
        // The file is moved, not copied: the device path holds the same bytes and the old file is
        // gone.
        assertFalse(video.exists());
        assertNotNull(withText(settings.findViewById(android.R.id.list), device)); // the summary
    }

    private static void tapRow(SettingsActivity settings, String title) {
        ListView list = settings.findViewById(android.R.id.list);
        // Preferences are matched by title through the adapter, because rows that are not on
        // screen have no child view yet.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.setSelection(i);
                // After setSelection scrolls the row in, frames gives the list time to lay it out
                // before its child is tapped.
                frames(settings, 50);
                // Child views are numbered from the first visible position, so the adapter index
                // is shifted by getFirstVisiblePosition.
                tap(settings, list.getChildAt(i - list.getFirstVisiblePosition()));
                idle(100);
                return;
            }
        }
        // An unknown title fails the test with that title as the message.
        fail(title);
    }
}
