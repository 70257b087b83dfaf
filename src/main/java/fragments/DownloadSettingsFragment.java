/*
 * Shows the storage location, its free and total space, the space the downloads use, and the
 * mobile-data preference, all read from and written to PreferenceStore. onCreateView binds the
 * views and fills them through reloadSettings before it attaches the switch listener. From then
 * on, each switch change goes to applySettings, which saves the new value and redraws the storage
 * figures. Both public methods do nothing once onDestroyView has cleared the views.
 */
package fragments;

import air.com.meviza.AbdulkadirGeylani.R;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;

import logging.AppLogger;

import java.util.List;

/** Storage location with its free and total space, the space the downloads use, the mobile-data switch. */
public class DownloadSettingsFragment extends Fragment {

    private PreferenceStore preferences;
    private TextView locationView;
    private TextView spaceView;
    private ProgressBar spaceBar;
    private TextView usedView;
    private SwitchCompat mobileDataSwitch;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_settings, container, false);
        preferences = PreferenceStore.getInstance(requireContext());
        locationView = view.findViewById(R.id.downloadSettingsLocation);
        spaceView = view.findViewById(R.id.downloadSettingsSpace);
        spaceBar = view.findViewById(R.id.downloadSettingsSpaceBar);
        usedView = view.findViewById(R.id.downloadSettingsUsed);
        mobileDataSwitch = view.findViewById(R.id.downloadSettingsMobileData);
        reloadSettings();
        // The listener is attached after reloadSettings, so setting the initial checked state does
        // not write straight back to the preferences.
        mobileDataSwitch.setOnCheckedChangeListener((button, checked) -> applySettings());
        return view;
    }

    @Override
    public void onDestroyView() {
        locationView = null;
        spaceView = null;
        spaceBar = null;
        usedView = null;
        mobileDataSwitch = null;
        super.onDestroyView();
    }

    /** Reads the settings and the storage figures into the views. */
    public void reloadSettings() {
        // Guards calls made when no view exists, either before onCreateView or after
        // onDestroyView.
        if (mobileDataSwitch == null) {
            return;
        }
        mobileDataSwitch.setChecked(preferences.isUsageMobileNet());
        showStorage();
    }

    /** Writes the mobile-data switch and shows the storage figures again. */
    public void applySettings() {
        if (mobileDataSwitch == null) {
            return;
        }
        preferences.setUsageMobileNet(mobileDataSwitch.isChecked());
        showStorage();
    }

    private void showStorage() {
        String location = preferences.getAppLocation();
        locationView.setText(location);
        try {
            // Index 0 is read as free bytes and index 1 as total bytes. Any failure, including an
            // unreadable location or a list that is too short, falls into the catch block and
            // shows the unknown text.
            List<Long> stats = StorageUtils.getStorageStats(location);
            long free = stats.get(0);
            long total = stats.get(1);
            spaceView.setText(getString(R.string.downloads_settings_space,
                    Formatter.formatFileSize(requireContext(), free),
                    Formatter.formatFileSize(requireContext(), total)));
            // Gives the used share in percent. For example, 30 GB free of 120 GB total gives
            // 100*90/120 = 75. A total of zero shows 0 instead of dividing by zero.
            spaceBar.setProgress(total > 0 ? (int) (100 * (total - free) / total) : 0);
        } catch (Exception e) {
            AppLogger.logException(e, "storage stats of " + location);
            spaceView.setText(R.string.downloads_settings_space_unknown);
            spaceBar.setProgress(0);
        }
        int usedMb = StorageUtils.getFolderSizeMb(requireContext());
        // A negative result means the size could not be measured, so the unknown text is shown
        // instead.
        if (usedMb >= 0) {
            usedView.setText(getString(R.string.downloads_settings_used, usedMb));
        } else {
            usedView.setText(R.string.downloads_settings_used_unknown);
        }
    }
}
