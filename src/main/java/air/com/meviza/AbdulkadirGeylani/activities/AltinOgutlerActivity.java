/*
 * Lists the stored items of type "ogut" newest first, lets the user refresh them from the network,
 * open one in the player, or pick several for download. onCreate runs initViews, which sets up the
 * shared singletons and the list. A refresh runs OgutCheckTask, and its onCheckFinished callback
 * reloads the adapter from the database. A long press opens a multi-select action mode; its
 * download action copies the adapter selection into downloadSelection and goes through
 * requestStoragePermission or onRequestPermissionsResult to startDownloads, which checks the
 * network, skips finished files, compares free space with the total size and enqueues
 * DownloadRequests.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;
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
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.util.SparseBooleanArray;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.ui.VideoListAdapter;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import callbacks.ActivityCallback;

import data.AppDatabase;

import downloads.DownloadRequest;

import helpers.AdsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.AppLogger;

import app.sync.OgutCheckTask;

import app.settings2.AppUtils;
import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;

/**
 * Implements OnRefreshListener for the swipe gesture and ActivityCallback so OgutCheckTask can
 * report its result through onCheckFinished.
 */
public class AltinOgutlerActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, ActivityCallback {

    /**
     * Shared AppDatabase instance; it supplies the list rows and the file records checked in
     * startDownloads.
     */
    private AppDatabase database;
    private SwipeRefreshLayout swipeRefresh;
    private VideoListAdapter adapter;
    /**
     * Snapshot of the adapter selection taken when the download action is tapped, with list
     * positions as keys. It stays null until the first download action, and startDownloads skips
     * all selection work while it is null.
     */
    private SparseBooleanArray downloadSelection;
    private TextView noResultsView;
    /**
     * Milliseconds used both as the wait before a swipe refresh starts and as the initial delay of
     * the list fade-in animation.
     */
    private int refreshDelay = 300;
    private DownloadManager downloadManager;
    private PreferenceStore settings;
    /**
     * Its controller receives every touch event, and it takes the back press while it is open.
     */
    private AdsHelper menuController;
    private ListView listView;

    /**
     * Negative button of the no-internet dialog; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Positive button of the settings prompt, which is used both when mobile data is off and when
     * storage is low.
     */
    private void openSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
    }

    private static void dismissStorageDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Only button of the queued dialog; it moves to the downloads screen.
     */
    private void openDownloads(DialogInterface dialog, int which) {
        startActivity(new Intent(AltinOgutlerActivity.this, DownloadsActivity.class));
    }

    /**
     * Starts a sync only when a connection exists. The task ends in onCheckFinished, which stops
     * the spinner. With no connection the spinner is stopped here instead, because no callback
     * will arrive.
     */
    private void fetchOgutler() {
        try {
            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                OgutCheckTask task = new OgutCheckTask(AltinOgutlerActivity.this, database);
                // The listener is set before execute so that the result reaches onCheckFinished.
                task.listener = AltinOgutlerActivity.this;
                task.execute();
            } else swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled; its retry button calls startDownloads again, which shows
     * this same dialog while there is still no connection.
     */
    private void showInternetDialog(String title, String message) {
        try {
            // Create the object of AlertDialog Builder class
            AlertDialog.Builder builder = new AlertDialog.Builder(AltinOgutlerActivity.this);
            builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Tekrar Dene", (dialog, which) -> retryDownloads(dialog, which));

            builder.setNegativeButton("Vazgeç", (dialog, which) -> dismissDialog(dialog, which));

            // Create the Alert dialog
            AlertDialog alertDialog = builder.create();
            // Show the Alert Dialog box
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSettingsPrompt(String title, String message) {
        try {
            // Create the object of AlertDialog Builder class
            AlertDialog.Builder builder = new AlertDialog.Builder(AltinOgutlerActivity.this);
            builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Ayarlara Git", (dialog, which) -> openSettings(dialog, which));

            builder.setNegativeButton("Vazgeç", (dialog, which) -> dismissStorageDialog(dialog, which));

            // Create the Alert dialog
            AlertDialog alertDialog = builder.create();
            // Show the Alert Dialog box
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after requests are enqueued; the dialog has no title, and its only button opens
     * DownloadsActivity.
     */
    private void showQueuedDialog(String message) {
        try {
            // Create the object of AlertDialog Builder class
            AlertDialog.Builder builder = new AlertDialog.Builder(AltinOgutlerActivity.this);
            builder.setTitle("").setMessage(message).setCancelable(false).setPositiveButton("Tamam", (dialog, which) -> openDownloads(dialog, which));

            // Create the Alert dialog
            AlertDialog alertDialog = builder.create();
            // Show the Alert Dialog box
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23 on, startDownloads runs right away only if both read and write storage
     * permissions are already granted. Otherwise the system prompt is shown with request code 1,
     * and the answer arrives in onRequestPermissionsResult. Older versions take the direct path.
     */
    private void requestStoragePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Check whether the User Permission is Already allowed or Denied
                int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadExternalStoragePermission == PackageManager.PERMISSION_GRANTED)
                    startDownloads();
                else
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                startDownloads();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the usable bytes at path as available blocks times block size, or 0 when StatFs
     * throws. Example: 1000 available blocks of 4096 bytes give 4,096,000.
     */
    private long getFreeSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            long bytesAvailable;
            // The long getters exist from API 18. Older versions cast the int results to long
            // before multiplying, so the product cannot overflow int.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
            return bytesAvailable;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Turns downloadSelection into queued downloads. A connection is required first, then Wi-Fi or
     * the mobile-data preference. Items whose finished file is already on disk are left out. The
     * summed size of the remaining items must fit in free space before any video row is changed.
     * Finally each item is marked downloading and enqueued.
     */
    private void startDownloads() {
        try {
            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                // If there is no active network info, the Wi-Fi check is skipped and the flow
                // continues.
                if (activeNetwork != null) {
                    // connected to the internet
                    if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI && !PreferenceStore.getInstance(getApplicationContext()).isUsageMobileNet()) {
                        // Active Network is not WI-FI
                        showSettingsPrompt("Hücresel Veri Kullanımı Kapalı", "Aktif bir Wi-Fi bağlantısı yok. Uygulama ayarlarında, hücresel veri kullanımı 'Kapalı' olarak ayarlı. Hücresel veri kullanımını 'Açık' konumuna getirebilirsiniz.");
                        return;
                    }
                }
                // oguts collects the items to queue, and the total of their sizes is checked
                // against free space before anything is written.
                long totalSizeOfSelectedItems = 0;
                List oguts = new ArrayList();
                if (downloadSelection != null) {
                    for (int i = 0; i < downloadSelection.size(); i++) {
                        if (downloadSelection.valueAt(i)) {
                            // The selection keys are list positions; the item is read through the
                            // list's adapter, which is the animation wrapper around adapter.
                            Videolar videoItem = (Videolar) listView.getAdapter().getItem((downloadSelection.keyAt(i)));
                            boolean alreadyDownloaded = false;
                            // The file record is looked up by the getSunucu2 value, the same value
                            // later passed as the request URL.
                            Dosyalar dosya = database.findFile(videoItem.getSunucu2());
                            if (dosya != null) {
                                File downloadedFile = new File(dosya.getDownloadFilePath());
                                // A record with status STATUS_DONE whose file exists and is at least the
                                // recorded size counts as already present. Such an item is not
                                // queued again.
                                if (dosya.getDownloadStatus() == DownloadManager.STATUS_DONE && downloadedFile.exists() && downloadedFile.length() >= dosya.getFileSize()) {
                                    alreadyDownloaded = true;
                                    AppLogger.debug("Dosya daha önce indirilmiş.");
                                } else if (dosya.getDownloadStatus() == DownloadManager.STATUS_DONE && downloadedFile.exists() && downloadedFile.length() < dosya.getFileSize()) {
                                    database.deleteFile(dosya.getFetchID());
                                    videoItem.setDownload("");
                                    videoItem.setDownloadsTime(-1);
                                    database.updateVideo(videoItem);
                                    if (downloadedFile.delete())
                                        AppLogger.debug("Dosya daha önce indirilmiş ama dosya boyutu doğru değil. Silindi.");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    AppLogger.debug("Dosya bulunamadı.");
                                }

                            }
                            // An item whose video row says "downloaded" is skipped even when it
                            // has no file record.
                            if (!videoItem.getDownload().equals("downloaded") && !alreadyDownloaded) {
                                AppLogger.info(videoItem.getBaslik() + " was selected");
                                totalSizeOfSelectedItems += videoItem.getFileSize();
                                oguts.add(videoItem);
                            }
                        }
                    }
                    // Free space is measured at the storage location kept in preferences.
                    long freeSpace = getFreeSpace(PreferenceStore.getInstance(getApplicationContext()).getAppLocation());
                    AppLogger.info("Varsayılan depolama alanındaki boş alan: " + AppUtils.formatFileSize(freeSpace));
                    AppLogger.debug("totalSizeOfSelectedItems: " + AppUtils.formatFileSize(totalSizeOfSelectedItems));
                    // Free space must be strictly greater than the total, so an equal value counts
                    // as too little. A failed getFreeSpace returns 0, and 0 <= total holds for
                    // every total, so the prompt also appears in that case.
                    if (freeSpace <= totalSizeOfSelectedItems) {
                        AppLogger.info("Yetersiz depolama alanı: " + freeSpace);
                        showSettingsPrompt("Yetersiz Depolama Alanı", "Yeterli boş alan olmadığı için indirme başlatılamıyor. Uygulama ayarlarına giderek kaydetme konumunu değiştirebilirsiniz.");
                        return;
                    }
                    List<DownloadRequest> requests = new ArrayList<>();
                    if (oguts.size() > 0) {
                        for (Iterator iterator = oguts.iterator(); iterator.hasNext(); ) {
                            Videolar ogut = (Videolar) iterator.next();
                            // Seconds since the epoch, cast to int and stored in both the video
                            // row and the request; items in one batch get nearly the same value.
                            final long downloadTimestamp = System.currentTimeMillis() / 1000;
                            // Each video is marked downloading and saved before the batch is
                            // handed to the download manager.
                            ogut.setDownload("downloading");
                            ogut.setDownloadsTime((int) downloadTimestamp);
                            database.updateVideo(ogut);
                            requests.add(new DownloadRequest(ogut.getSunucu2(), StorageUtils.getFilePathForUrl(ogut.getSunucu2(), ogut.getTur(), getApplicationContext()), ogut.getSef_baslik(), ogut.getSyncID(), ogut.getBaslik(), ogut.getTur(), (int) downloadTimestamp, getApplicationContext()));
                        }
                        // The whole batch goes to the download manager in one call.
                        downloadManager.enqueue(requests);
                        if (requests.size() > 0)
                            showQueuedDialog("İndirme listesine başarıyla eklendi.");

                    }
                    // The early returns above leave downloadSelection untouched; only this path
                    // clears it.
                    downloadSelection.clear();
                }
            } else {
                showInternetDialog("İnternete Bağlı Değilsiniz", "İndirme işlemleri için internet bağlantısı gerekmektedir.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate after setContentView, because it looks up views by id. It fetches the
     * singletons, builds the list with its fade-in wrapper and sets up multi-select. Any exception
     * is only printed.
     */
    private void initViews() {
        try {
            //layout animation
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            //toolbar
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setHomeButtonEnabled(true);
                actionbar.setTitle("");
            }
            downloadManager = DownloadManager.getInstance(getApplicationContext());
            settings = PreferenceStore.getInstance(AltinOgutlerActivity.this);
            // Marks the app as on; onDestroy sets the flag back to false.
            settings.setAppOn(true);
            menuController = new AdsHelper(this, this, Boolean.FALSE);
            database = AppDatabase.getInstance(AltinOgutlerActivity.this);
            listView = findViewById(R.id.ogutlerListView);
            noResultsView = findViewById(R.id.noResultsFoundView);
            // The rows are the videos of type "ogut" in descending order. The same query reloads
            // the list after a sync, after a status change and on resume.
            adapter = new VideoListAdapter(getApplicationContext(), R.layout.sohbetler_item, database.getVideos("ogut", "DESC"));
            swipeRefresh = findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(AltinOgutlerActivity.this);
            AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
            animationAdapter.setAbsListView(listView);
            listView.setTextFilterEnabled(true);
            // The adapter and the click listener are attached only when the wrapper returns an
            // animator.
            if (animationAdapter.getViewAnimator() != null) {
                (animationAdapter.getViewAnimator()).setInitialDelayMillis(refreshDelay);
                listView.setAdapter(animationAdapter);
                listView.setOnItemClickListener((parent, view, position, id) -> AltinOgutlerActivity.this.onItemClicked(parent, view, position, id));
            }
            // A long press starts the action mode. Checked rows are mirrored into the adapter
            // selection, which the download action hands to startDownloads.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL); // multiselect
            listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // The title shows how many rows are checked, and the adapter selection follows
                    // each check change.
                    mode.setTitle(listView.getCheckedItemCount() + " sohbet seçili");
                    if (checked)
                        adapter.setSelected(position, true);
                    else adapter.removeSelection(position);
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.meviza_download_menu, menu);
                    //setting our own statusbar color
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_dark_gray));
                    }
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Nothing changes on prepare, so returning false tells the framework the menu
                    // needs no update.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.download_start_action:
                            // The selection is read before clearSelection runs below.
                            downloadSelection = adapter.getSelectedItems();
                            requestStoragePermission();
                            break;
                    }
                    // Every action, known or not, clears the selection, restores the status bar
                    // color and ends the mode.
                    adapter.clearSelection();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    }
                    mode.finish();
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs when the mode closes by any route, so the selection and the status bar
                    // color are reset here as well.
                    adapter.clearSelection();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the player with the item as the "videoContent" extra. An item with status "new" is
     * first saved as "old", and the list is reloaded so that it shows the change.
     */
    private void onItemClicked(@SuppressWarnings("unused") AdapterView parent, @SuppressWarnings("unused") View listItem, int itemPosition, @SuppressWarnings("unused") long itemId) {
        Videolar ogut = (Videolar) listView.getItemAtPosition(itemPosition);
        Intent intent = new Intent(AltinOgutlerActivity.this, VideoPlayer.class);
        intent.putExtra("videoContent", ogut);
        //save data changes
        if (ogut.getStatus().equals("new")) {
            ogut.setStatus("old"); // make new item an old item
            database.updateVideo(ogut);
            adapter.setItems(database.getVideos("ogut", "DESC"));
        }

        startActivity(intent);
    }

    /**
     * Opens the system details page for this package, where the storage permission can be granted
     * by hand.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private static void dismissPermissionDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Retry button of the no-internet dialog; it runs the whole download check again.
     */
    private void retryDownloads(DialogInterface dialog, int which) {
        startDownloads();
    }

    /**
     * Every touch goes to the ads helper's controller, and its return value becomes the result;
     * super.dispatchTouchEvent is not called here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return this.menuController.getController().dispatchTouchEvent(event);
    }

    /**
     * Stops the spinner for any result and reloads the list from the database unless the code is
     * "errorCheck".
     */
    @Override
    public void onCheckFinished(String resultCode) {
        this.swipeRefresh.setRefreshing(false);
        if (!resultCode.equals("errorCheck")) {
            adapter.setItems(database.getVideos("ogut", "DESC"));
        }
    }

    @Override
    public void onRefresh() {
        try {
            // The sync starts refreshDelay milliseconds after the gesture, which is 300 by
            // default.
            new Handler().postDelayed(() -> fetchOgutler(), refreshDelay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // An open ads menu takes the back press first; only otherwise does the activity close,
        // with the return animation.
        if (menuController.getController().isOpen()) {
            this.menuController.getController().close();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altin_ogutler);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Initialize and create the options menu
        getMenuInflater().inflate(R.menu.ogut_list_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in initViews and releases the download manager.
        settings.setAppOn(false);
        downloadManager.release();
        if (this.menuController != null)
            this.menuController.getController().release();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.meviza_action_download: {
                Intent downloadIntent = new Intent(AltinOgutlerActivity.this, DownloadsActivity.class);
                // The downloads screen is started with FLAG_ACTIVITY_NEW_TASK.
                downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(downloadIntent);
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                break;
            }
            case R.id.meviza_refresh: {
                // A menu refresh runs the same path as the swipe, but without the delay.
                fetchOgutler();
                break;
            }
            case R.id.meviza_action_more: {
                menuController.getController().open(1);
                break;
            }

            case R.id.menuSearch: {
                try {
                    // The query listener is attached when the search item is selected. After that,
                    // each change or submit filters the adapter, and the count from the filter
                    // callback switches between the list and the no-results view.
                    SearchView searchView = (SearchView) item.getActionView();
                    searchView.setQueryHint(getResources().getString(R.string.action_search_query_hint));
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            adapter.getFilter().filter(newText);
                            adapter.getFilter().filter(newText, count -> toggleResultViews(count));
                            return true;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            adapter.getFilter().filter(query);
                            adapter.getFilter().filter(query, count -> toggleFilteredViews(count));
                            return true;
                        }

                        private void toggleFilteredViews(int count) {
                            // A count below 1 means nothing matched, so the list is hidden and the
                            // message is shown.
                            if (count < 1) {
                                noResultsView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                noResultsView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }

                        private void toggleResultViews(int count) {
                            if (count < 1) {
                                noResultsView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                noResultsView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Handled items fall through to return true; only the default case returns the
                    // result of super.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // appShown tracks visibility: it is false while the activity is paused and true again in
        // onResume.
        settings.setAppShown(false);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request code used by requestStoragePermission.
        if (requestCode == 1) {
            // Only the first result decides success, and it is the write permission, the first one
            // requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloads();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(AltinOgutlerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(AltinOgutlerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Erişim İzni Verilmedi").setContentText("İndirme işlemleri için depolama alanına erişim izni vermelisiniz.").show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AltinOgutlerActivity.this);
                alertDialogBuilder.setTitle("Erişim İzni Verilmedi").setMessage("İçerikleri indirebilmeniz için, uygulamaya depolama alanı için erişim izni vermelisiniz.").setCancelable(false).setPositiveButton("Ayarlara Git", (dialogInterface, which) -> openAppSettings(dialogInterface, which));
                alertDialogBuilder.setNegativeButton("Vazgeç", (dialogInterface, which) -> dismissPermissionDialog(dialogInterface, which));
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }


    @Override
    protected void onResume() {
        settings.setAppShown(true);
        super.onResume();
        // Reloads from the database on each return, so status and download changes saved elsewhere
        // appear in the list.
        adapter.setItems(database.getVideos("ogut", "DESC"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
