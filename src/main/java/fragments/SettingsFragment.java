/*
 * Offers the storage locations for the media files and moves the files when a new location is
 * chosen. onCreate builds the list of choices at runtime and shows the stored location.
 * onPreferenceChange never lets the ListPreference save a value itself. It applies the app folder
 * at once and sends any other path to SettingsActivity to ask for permission first.
 * applyStoragePath moves the files on a background thread and, back on the main thread, stores the
 * new path only when the move succeeded.
 */
package fragments;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.activities.SettingsActivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app settings on PreferenceStore's own keys, and the storage location of the media files.
 * As MainActivity.checkStoragePath keeps it, from Android 10 on only the app folder is offered,
 * and up to Android 9 any other location needs the storage permission first.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private ListPreference storagePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        List<CharSequence> names = new ArrayList<>();
        List<CharSequence> paths = new ArrayList<>();
        // P is Android 9, so this is true from Android 10 on; the device root is then left out,
        // and only the first app folder is kept.
        boolean appFolderOnly = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        if (!appFolderOnly) {
            names.add(getString(R.string.screens_storage_device));
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        File[] appDirs = getActivity().getExternalFilesDirs(null);
        // With appFolderOnly, the condition stops after index 0. Otherwise each volume's app
        // folder is listed: index 0 as app storage and later indexes as SD cards. Null entries,
        // which stand for volumes that are not available, are skipped.
        for (int i = 0; i < appDirs.length && (i == 0 || !appFolderOnly); i++) {
            if (appDirs[i] != null) {
                names.add(getString(i == 0 ? R.string.screens_storage_app : R.string.screens_storage_sd_card));
                paths.add(appDirs[i].getAbsolutePath());
            }
        }

        storagePreference = (ListPreference) findPreference("appLocation");
        storagePreference.setEntries(names.toArray(new CharSequence[0]));
        storagePreference.setEntryValues(paths.toArray(new CharSequence[0]));
        storagePreference.setOnPreferenceChangeListener(this);
        showStoragePath(PreferenceStore.getInstance(getActivity()).getAppLocation());
    }

    private void showStoragePath(String path) {
        // The value is set only when a location is stored; otherwise the list keeps no selection
        // and the summary shows the "none" text.
        if (path != null)
            storagePreference.setValue(path);
        storagePreference.setSummary(path != null ? path : getString(R.string.screens_storage_none));
    }

    /** The location is stored only by applyStoragePath, once the files have moved. */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String path = (String) newValue;
        // Choosing the location that is already stored does nothing.
        if (path.equals(PreferenceStore.getInstance(getActivity()).getAppLocation()))
            return false;
        File appDir = getActivity().getExternalFilesDir(null);
        // The primary app folder needs no permission and is applied at once; any other path first
        // goes to the activity's permission request.
        if (appDir != null && path.equals(appDir.getAbsolutePath()))
            applyStoragePath(path);
        else
            ((SettingsActivity) getActivity()).requestStoragePermission(path);
        // Always returns false, so the preference never stores the choice; the location is written
        // only after a successful move.
        return false;
    }

    public void applyStoragePath(String path) {
        // The application context is used so the work can go on even if the activity closes during
        // the move.
        final Context context = getActivity().getApplicationContext();
        final String current = PreferenceStore.getInstance(context).getAppLocation();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Toast.makeText(context, R.string.screens_storage_moving, Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            // When no location was stored before, there are no files to move, so the move is
            // treated as done; otherwise the result of moveAppFiles decides.
            boolean moved = current == null || StorageUtils.moveAppFiles(context, path);
            // Back on the main thread, the preference is written, the media root is created and
            // the screen is updated.
            mainHandler.post(() -> {
                if (moved) {
                    PreferenceStore.getInstance(context).setAppLocation(path);
                    StorageUtils.createMediaRoot(context);
                    // The fragment may have been removed during the move. In that case only the
                    // summary update is skipped; the setting and the toast still happen.
                    if (isAdded())
                        showStoragePath(path);
                }
                Toast.makeText(context, moved ? R.string.screens_storage_moved : R.string.screens_storage_move_failed, Toast.LENGTH_SHORT).show();
            });
        }).start();
    }
}
