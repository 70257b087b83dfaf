/*
 * Shows the user's liked playlist as a filterable, animated list and lets the user pick several
 * entries in a contextual action mode, either to download them or to remove them from the
 * playlist. The list is built from the database's playlist rows, each resolved to its video
 * record. A sync-ID list in the same order is kept alongside it and handed to the player when an
 * item is tapped. Downloads run through a set order: the action item stores the selection,
 * checkPermissionsAndDownload asks for storage permission if needed, and downloadSelected checks
 * the network, existing files and free space before queueing requests. setupList must run in
 * onCreate first, because onResume and every handler rely on the fields it assigns.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Playlist;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.download.ui.VideoListAdapter;
import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;
import app.settings2.AppUtils;
import data.AppDatabase;
import helpers.AdsHelper;
import logging.AppLogger;
import downloads.DownloadRequest;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

/**
 * Activity behind the playlist screen; it owns the list adapter, the side menu and the download
 * entry point for the selected items.
 */
public class PlaylistActivity extends AppCompatActivity {
    /**
     * Shared preference store whose appOn and appShown flags this activity sets during its
     * lifecycle.
     */
    private PreferenceStore sessionState;
    private ListView playlistView;
    private VideoListAdapter adapter;
    /**
     * Selection stored when the download action is tapped; downloadSelected reads it later,
     * possibly after a permission prompt or a retry dialog, and clears it once processed.
     */
    private SparseBooleanArray downloadSelection;
    private AppDatabase database;
    private TextView noResultsView;
    private TextView noRatedVideosView;
    private AdsHelper sideMenu;
    /**
     * Sync IDs of the listed videos, in list order; loadPlaylistItems replaces it on every call,
     * so it always matches the latest load.
     */
    private List<Integer> playlistIds;
    /**
     * Last action mode passed to any multi-choice callback.
     */
    public ActionMode actionMode;
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        // All view lookups, the adapter, the database and the managers are set up here before
        // onResume runs.
        setupList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSearch:
                try {
                    SearchView searchView = (SearchView) item.getActionView();
                    searchView.setQueryHint(getResources().getString(R.string.action_search_query_hint));
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // The second filter call passes a listener that receives the number of
                            // matching items; fewer than one shows the no-results view and hides
                            // both the list and the empty-playlist view.
                            adapter.getFilter().filter(newText);
                            adapter.getFilter().filter(newText, count -> {
                                if (count < 1){
                                    noResultsView.setVisibility(View.VISIBLE);
                                    playlistView.setVisibility(View.GONE);
                                    noRatedVideosView.setVisibility(View.GONE);
                                }
                                else{
                                    noResultsView.setVisibility(View.GONE);
                                    playlistView.setVisibility(View.VISIBLE);
                                }
                            });
                            return true;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Same filtering and visibility switch as for text changes, run when
                            // the query is submitted.
                            adapter.getFilter().filter(query);
                            adapter.getFilter().filter(query, count -> {
                                if (count < 1){
                                    noResultsView.setVisibility(View.VISIBLE);
                                    playlistView.setVisibility(View.GONE);
                                    noRatedVideosView.setVisibility(View.GONE);
                                }
                                else{
                                    noResultsView.setVisibility(View.GONE);
                                    playlistView.setVisibility(View.VISIBLE);
                                }
                            });
                            return true;
                        }
                    });
                } catch (Exception ex) {
                    // A failure while wiring the search view is only printed; the menu event is
                    // still reported as handled below.
                    ex.printStackTrace();
                }

                break;
            case R.id.meviza_action_more:
                // Opens the side menu through its controller.
                sideMenu.getController().open(1);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open side menu first; only a second press leaves the screen, with the
        // reverse transition.
        if (sideMenu.getController().isOpen()) {
            sideMenu.getController().close();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the side-menu controller and its result is returned as is;
        // super.dispatchTouchEvent is not called here.
        return sideMenu.getController().dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        // Reloads from the database on each resume, so changes made on other screens show when the
        // user comes back.
        sessionState.setAppShown(true);
        adapter.setItems(loadPlaylistItems());
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared while the screen is not in the foreground; set again by onResume.
        sessionState.setAppShown(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of getInstance in setupList; appOn is reset to match the setAppOn(true) call
        // made there.
        downloadManager.release();
        sessionState.setAppOn(false);
        // The null check covers the case where setupList hit an exception before the side menu was
        // created.
        if (Objects.nonNull(sideMenu)) {
            sideMenu.getController().release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu supplies the search, more and home items handled in
        // onOptionsItemSelected.
        menuInflater.inflate(R.menu.playlist_menu, menu);
        return true;
    }

    private void setupList() {
        try {
            // Entry transition; onBackPressed plays the matching exit animations.
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            sessionState = PreferenceStore.getInstance(this);
            sessionState.setAppOn(true);
            if (Objects.nonNull(actionBar)) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("Beğendiklerim");
            }

            // The download manager is released in onDestroy.
            downloadManager = DownloadManager.getInstance(PlaylistActivity.this);
            sideMenu = new AdsHelper(this, PlaylistActivity.this, false);
            database = AppDatabase.getInstance(this);
            playlistView = findViewById(R.id.playList);
            noResultsView = findViewById(R.id.noResultsFoundView);
            noRatedVideosView = findViewById(R.id.noRatedVideosFoundView);
            // Order matters: loadPlaylistItems uses database and noRatedVideosView, so both must
            // be assigned before the adapter is built.
            adapter = new VideoListAdapter(this, R.layout.sohbetler_item, loadPlaylistItems());
            // The adapter is wrapped so rows fade in; the wrapper, not the adapter, becomes the
            // list's adapter.
            AlphaInAnimationAdapter wrapper = new AlphaInAnimationAdapter(adapter);
            wrapper.setAbsListView(playlistView);
            playlistView.setTextFilterEnabled(true);

            // The list gets its adapter and click listener only when the wrapper has a view
            // animator; the first animation starts after 300 ms.
            if (Objects.nonNull(wrapper.getViewAnimator())) {
                wrapper.getViewAnimator().setInitialDelayMillis(300);
                playlistView.setAdapter(wrapper);
                playlistView.setOnItemClickListener(this::onPlaylistItemClick);
            }

            // Modal multi-choice: a long press starts an action mode, and the callbacks below keep
            // the adapter's selection in step with the list's checked items.
            playlistView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            playlistView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    actionMode = mode;
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    actionMode = mode;
                    // The selection is read before adapter.clearSelection below, so
                    // downloadSelected works from the set the user picked.
                    if (item.getItemId() == R.id.download_start_action) {
                        downloadSelection = adapter.getSelectedItems();
                        checkPermissionsAndDownload();
                    }

                    // The remove dialog reads the adapter's selection at once, also before the
                    // clearSelection call below.
                    if (item.getItemId() == R.id.rate_action) {
                        showRemoveFromFavoritesDialog();
                    }

                    adapter.clearSelection();

                    // Restores the normal status bar colour that onCreateActionMode darkened, on
                    // Lollipop and later only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    }

                    // Finishing the mode also triggers onDestroyActionMode, which clears the
                    // selection and colour again.
                    mode.finish();
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMode = mode;
                    // Shows the download and remove actions, and darkens the status bar while the
                    // selection mode is active.
                    mode.getMenuInflater().inflate(R.menu.download_rate_menu, menu);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_dark_gray));
                    }

                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs however the mode ends, including back or the done button, so no stale
                    // selection remains in the adapter.
                    adapter.clearSelection();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    }
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    actionMode = mode;
                    // The title uses the list's own checked count, e.g. three checked rows give "3
                    // sohbet seçili".
                    int selectedItemCount = playlistView.getCheckedItemCount();

                    switch (selectedItemCount) {
                        default:
                            mode.setTitle("" + selectedItemCount + " sohbet seçili");
                            break;
                    }

                    // Mirrors each check change into the adapter so getSelectedItems returns list
                    // positions mapped to true.
                    if (checked) {
                        adapter.setSelected(position, true);
                    } else {
                        adapter.removeSelection(position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPlaylistItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list view, so the position refers to the list as currently
        // filtered and shown.
        Videolar video = (Videolar) playlistView.getItemAtPosition(position);
        Intent intent = new Intent(PlaylistActivity.this, AudioPlayer.class);
        intent.putExtra("audioContent", video);
        // The cast holds because loadPlaylistItems always creates playlistIds as an ArrayList.
        intent.putIntegerArrayListExtra("allTracks", (ArrayList<Integer>) playlistIds);

        // A "new" video is marked "old" and saved, and the list is reloaded before the player
        // starts.
        if (video.getStatus().equals("new")) {
            video.setStatus("old");
            database.updateVideo(video);
            adapter.setItems(loadPlaylistItems());
        }

        startActivity(intent);
    }

    private void showRemoveFromFavoritesDialog() {
        // Captured when the dialog opens; the confirm button deletes exactly these positions.
        SparseBooleanArray selectedItems = adapter.getSelectedItems();

        AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistActivity.this);
        builder
                .setTitle("Listeden Çıkar")
                .setMessage("Seçili sohbet(ler) beğenme listenizden çıkarılsın mı?")
                .setCancelable(false)
                .setPositiveButton("Evet", (dialog, which) -> confirmRemoveSelected(selectedItems, dialog, which));

        // Cancel only closes the dialog and leaves the playlist as it is.
        builder.setNegativeButton("Vazgeç", PlaylistActivity::dismissRemoveDialog);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void confirmRemoveSelected(SparseBooleanArray selectedItems, DialogInterface dialog, int which) {
        // The dialog arguments are not used; deletion depends only on the captured selection.
        deleteSelectedItems(selectedItems);
    }

    private static void dismissRemoveDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Offered when there is no connection; the positive button runs downloadSelected again with
     * the selection that is still stored.
     */
    private void showRetryDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistActivity.this);
        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tekrar Dene", (dialog, which) -> retryDownload(dialog, which));

        builder.setNegativeButton("Vazgeç", PlaylistActivity::dismissRetryDialog);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void retryDownload(DialogInterface dialog, int which) {
        downloadSelected();
    }

    private static void dismissRetryDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Used for the mobile-data and storage problems; the positive button opens the app's own
     * settings screen.
     */
    private void showSettingsDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistActivity.this);
        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ayarlara Git", (dialog, which) -> openSettings(dialog, which));

        builder.setNegativeButton("Vazgeç", PlaylistActivity::dismissSettingsDialog);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(PlaylistActivity.this, SettingsActivity.class));
    }

    private static void dismissSettingsDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Confirmation after queueing; it cannot be cancelled and its only button opens the downloads
     * screen.
     */
    private void showQueuedMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistActivity.this);
        builder
                .setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tamam", (dialog, which) -> openDownloads(dialog, which));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openDownloads(DialogInterface dialog, int which) {
        startActivity(new Intent(PlaylistActivity.this, DownloadsActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one used in checkPermissionsAndDownload.
        switch (requestCode) {
            case 1:
                // Only the first result, the write permission, decides whether the download goes
                // ahead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadSelected();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(PlaylistActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(PlaylistActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new SweetAlertDialog(PlaylistActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Erişim İzni Verilmedi")
                            .setContentText("İndirme işlemleri için depolama alanına erişim izni vermelisiniz.")
                            .show();
                } else {
                    AlertDialog.Builder accessDeniedPermissionDialog = new AlertDialog.Builder(PlaylistActivity.this);
                    accessDeniedPermissionDialog
                            .setTitle("Erişim İzni Verilmedi")
                            .setMessage("İçerikleri indirebilmeniz için, uygulamaya depolama alanı için erişim izni vermelisiniz.")
                            .setCancelable(false)
                            .setPositiveButton("Ayarlara Git", this::openAppSettings);

                    accessDeniedPermissionDialog.setNegativeButton("Vazgeç", PlaylistActivity::dismissPermissionDialog);

                    AlertDialog alertDialog = accessDeniedPermissionDialog.create();
                    alertDialog.show();
                }
        }
    }

    private void checkPermissionsAndDownload() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If either storage permission is missing, both are requested, and the flow
                // continues in onRequestPermissionsResult; below Marshmallow it goes straight to
                // downloadSelected.
                if (ContextCompat.checkSelfPermission(PlaylistActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(PlaylistActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    downloadSelected();
                }
            } else {
                downloadSelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Free bytes at the path, found as available blocks times block size; e.g. 1000 blocks of 4096
     * bytes give 4,096,000. The long getters are used above API 17.
     */
    private long getAvailableStorage(String path) {
        long availableBlocks;
        long blockSize;
        StatFs stat = new StatFs(path);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        }
        return availableBlocks * blockSize;
    }

    private void downloadSelected() {
        // No connection shows the retry dialog; a connection that is not Wi-Fi is refused when
        // mobile data is turned off in the preferences.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // With no active network info the Wi-Fi check is skipped and the download goes ahead.
            if (activeNetwork != null) {
                int networkType = activeNetwork.getType();

                // Not on Wi-Fi and mobile data usage is turned off in the settings
                if (networkType != ConnectivityManager.TYPE_WIFI && !PreferenceStore.getInstance(getApplicationContext()).isUsageMobileNet()) {
                    showSettingsDialog("Hücresel Veri Kullanımı Kapalı", "Aktif bir Wi-Fi bağlantısı yok. Uygulama ayarlarında, hücresel veri kullanımı 'Kapalı' olarak ayarlı. Hücresel veri kullanımını 'Açık' konumuna getirebilirsiniz.");
                    return;
                }
            }

            List<DownloadRequest> requests = new ArrayList<>();
            List<Videolar> selectedVideoItems = new ArrayList<>();
            long totalSizeOfSelectedItems = 0;
            // With no stored selection, nothing at all happens, and no dialog is shown.
            if (Objects.nonNull(downloadSelection)) {
                for (int i = 0; i < downloadSelection.size(); i++) {
                    boolean fileFound = false;
                    if (downloadSelection.valueAt(i)) {
                        // Keys of the selection are list positions, resolved against the list's
                        // current adapter.
                        Videolar videoItem = (Videolar) playlistView.getAdapter().getItem(downloadSelection.keyAt(i));
                        // Looks up a saved file record by the video's getSunucu2 value, which also
                        // serves as the download URL below.
                        Dosyalar fileItem = database.findFile(videoItem.getSunucu2());
                        if (Objects.nonNull(fileItem)) {
                            File downloadedFile = new File(fileItem.getDownloadFilePath());
                            // STATUS_DONE (903) is the status of a finished download
                            if (fileItem.getDownloadStatus() == DownloadManager.STATUS_DONE && downloadedFile.exists() && downloadedFile.length() >= fileItem.getFileSize()) {
                                AppLogger.debug("Dosya daha önce indirilmiş.");
                                fileFound = true;
                            } else if (fileItem.getDownloadStatus() == DownloadManager.STATUS_DONE && downloadedFile.exists() && downloadedFile.length() < fileItem.getFileSize()) {
                                database.deleteFile(fileItem.getFetchID());
                                videoItem.setDownload("");
                                videoItem.setDownloadsTime(-1);
                                database.updateVideo(videoItem);

                                if (downloadedFile.delete()) {
                                    AppLogger.debug("Dosya daha önce indirilmiş ama dosya boyutu doğru değil. Silindi.");
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                AppLogger.debug("Dosya bulunamadı.");
                            }
                        }

                        // Queued only if the video is not marked "downloaded" and no complete file
                        // was found; its size adds to the total checked against free space.
                        if (!videoItem.getDownload().equals("downloaded") && !fileFound) {
                            AppLogger.info(videoItem.getBaslik() + " was selected");
                            totalSizeOfSelectedItems += videoItem.getFileSize();
                            selectedVideoItems.add(videoItem);
                        }
                    }
                }

                // Free space is measured at the save location taken from the preferences.
                long availableStorageSize = getAvailableStorage(PreferenceStore.getInstance(getApplicationContext()).getAppLocation());
                AppLogger.info("Varsayılan depolama alanındaki boş alan: " + AppUtils.formatFileSize(availableStorageSize));
                AppLogger.debug("totalSizeOfSelectedItems: " + AppUtils.formatFileSize(totalSizeOfSelectedItems));

                // Equal values also refuse, e.g. 500 MB free against 500 MB selected; the stored
                // selection is kept because this returns early.
                if (availableStorageSize <= totalSizeOfSelectedItems) {
                    AppLogger.info("Yetersiz depolama alanı: " + availableStorageSize);
                    showSettingsDialog("Yetersiz Depolama Alanı", "Yeterli boş alan olmadığı için indirme başlatılamıyor. Uygulama ayarlarına giderek kaydetme konumunu değiştirebilirsiniz.");
                    return;
                }

                if (selectedVideoItems.size() > 0) {
                    for (Videolar videoItem : selectedVideoItems) {
                        // One timestamp in seconds is written both to the video record and to its
                        // request.
                        int timeSeconds = (int) (System.currentTimeMillis() / 1000);
                        // Each video is marked "downloading" and saved before its request is
                        // built.
                        videoItem.setDownload("downloading");
                        videoItem.setDownloadsTime(timeSeconds);
                        database.updateVideo(videoItem);
                        DownloadRequest request = new DownloadRequest(videoItem.getSunucu2(), StorageUtils.getFilePathForUrl(videoItem.getSunucu2(), videoItem.getTur(), getApplicationContext()), videoItem.getSef_baslik(), videoItem.getSyncID(), videoItem.getBaslik(), videoItem.getTur(), timeSeconds, getApplicationContext());
                        requests.add(request);
                    }

                    // All requests go to the manager in one batch.
                    downloadManager.enqueue(requests);

                    if (requests.size() > 0) {
                        showQueuedMessage("İndirme listesine başarıyla eklendi.");
                    }
                }

                // Cleared after processing, but not on the early returns above, so a retry can
                // still use it.
                downloadSelection.clear();
            }
        } else {
            showRetryDialog("İnternete Bağlı Değilsiniz", "İndirme işlemleri için internet bağlantısı gerekmektedir.");
        }
    }

    private List<Videolar> loadPlaylistItems() {
        // Each playlist row is resolved to its video by content ID; rows without a video are
        // skipped, while the empty view depends on the number of rows, not on results.
        List<Playlist> playlistItems = database.getPlaylist();
        noRatedVideosView.setVisibility(playlistItems.size() == 0 ? View.VISIBLE : View.GONE);
        List<Videolar> results = new ArrayList<>();
        for (Playlist playlistItem : playlistItems) {
            Videolar video = database.findVideo(playlistItem.getContentID());
            if (Objects.nonNull(video)) {
                // Stores the row's line number plus one, so row 0 becomes 1.
                video.setLineNumber(playlistItem.getLineNumber() + 1);
                results.add(video);
            }
        }

        // Rebuilt in the same order as results, so a list position and its ID index match.
        playlistIds = new ArrayList<>();
        for (Videolar video : results) {
            playlistIds.add(video.getSyncID());
        }

        return results;
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens the system details screen for this package, where storage permission can be
        // granted by hand.
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(settingsIntent);
    }

    private static void dismissPermissionDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Positions are resolved against the current adapter before the list is reloaded; after
     * removal a success alert is shown, the selection is cleared and the list is rebuilt from the
     * database.
     */
    private void deleteSelectedItems(SparseBooleanArray selectedItems) {
        if (Objects.nonNull(selectedItems)) {
            for (int i = 0; i < selectedItems.size(); i++) {
                // Only entries mapped to true are removed; unchecked positions can remain in the
                // array as false.
                if (selectedItems.valueAt(i)) {
                    Videolar videoItem = (Videolar) playlistView.getAdapter().getItem(selectedItems.keyAt(i));
                    AppLogger.debug("Silinen playlist item: " + videoItem.getBaslik());
                    database.removeFromPlaylist(videoItem.getSyncID());
                }
            }

            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PlaylistActivity.this, SweetAlertDialog.SUCCESS_TYPE);
            sweetAlertDialog.setTitleText("Başarıyla çıkarıldı");
            sweetAlertDialog.show();

            selectedItems.clear();
            adapter.setItems(loadPlaylistItems());
        }
    }
}
