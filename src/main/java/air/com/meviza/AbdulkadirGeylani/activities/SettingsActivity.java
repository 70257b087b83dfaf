/*
 * Hosts SettingsFragment in the R.id.activity_settings container and handles the storage
 * permission that a new storage path needs. requestStoragePermission saves the path in pendingPath
 * and asks for write access, or sends the user to the app's system settings if the prompt can no
 * longer appear. onRequestPermissionsResult passes the saved path to the fragment only on a grant,
 * then clears it. The lifecycle callbacks set the shared appOn and appShown preference flags as
 * the other screens do.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import fragments.SettingsFragment;

import app.settings2.PermissionUtils;
import app.settings2.PreferenceStore;

public class SettingsActivity extends AppCompatActivity {

    private PreferenceStore prefs;


    private void setupToolbarAndFragment() {
        try {
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("Uygulama Ayarları");
            }

            prefs = PreferenceStore.getInstance(this);
            prefs.setAppOn(true);
            FragmentManager fragmentManager = getFragmentManager();
            Fragment preferenceFragment = fragmentManager.findFragmentById(R.id.activity_settings);
            // After the activity is recreated, the fragment manager may already hold the fragment,
            // and adding only when the lookup is null avoids a second copy.
            if (preferenceFragment == null) {
                prepareSettingsFragment(fragmentManager);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    private void openAppSettings(DialogInterface dialog, int id) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's name opens the details screen for this app, where the
        // user can grant the permission by hand.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);

    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();

    }

    public void requestStoragePermission(String pathValue) {
        try {
            int permissionCode;
            String[] permission;

            // Asked unless it was asked before and the system no longer shows its prompt.
            if (PermissionUtils.hasStoragePermission(this) || PermissionUtils.shouldShowRationale(this)
                    || !PreferenceStore.getInstance(this).isStoragePermissionDialogPresented()) {

                // Marked before the request, so if the user later denies and the system stops
                // showing a rationale, the next call takes the dialog branch.
                PreferenceStore.getInstance(this).setStoragePermissionDialogPresented();
                permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Must match case 1 in onRequestPermissionsResult, or the result is ignored and
                // the path is never applied.
                permissionCode = 0x01;
                pendingPath = pathValue;
                // If the permission is already granted, the system returns a grant at once, so the
                // path still reaches the fragment through the result callback.
                ActivityCompat.requestPermissions(this, permission, permissionCode);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Erişim izni yok")
                        .setMessage(R.string.please_grant_permissions)
                        .setCancelable(false)
                        .setPositiveButton("Ayarlara Git", (dialog, id) -> this.openAppSettings(dialog, id));
                builder.setNegativeButton("Vazgeç", (dialog, id) -> {
                    SettingsActivity.cancelDialog(dialog, id);
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbarAndFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.setAppOn(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        prefs.setAppShown(false);
        super.onPause();
    }


    /**
     * Holds the path between the permission request and its result, and null means no request is
     * pending. It is not saved in the instance state, so a recreated activity finds it null and
     * applies nothing.
     */
    private String pendingPath;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                case 1: {
                    // An empty grantResults, as returned when the request is interrupted, counts
                    // as a denial.
                    if (grantResults.length == 1
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (pendingPath != null) {
                            Fragment prefFragment = getFragmentManager().findFragmentById(R.id.activity_settings);
                            // The instanceof check also covers a missing fragment, where
                            // findFragmentById returns null.
                            if (prefFragment instanceof SettingsFragment) {
                                ((SettingsFragment) prefFragment).applyStoragePath(pendingPath);
                            }
                        }
                    }
                    // Cleared after a grant or a denial, so a stale path is never applied by a
                    // later result.
                    pendingPath = null;
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        prefs.setAppShown(true);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void prepareSettingsFragment(FragmentManager fragmentManager) {
        SettingsFragment settingsFragment = new SettingsFragment();
        // commit runs the transaction later, so the fragment is not in the container as soon as
        // this returns.
        fragmentManager.beginTransaction().replace(R.id.activity_settings, settingsFragment).commit();

    }
}
