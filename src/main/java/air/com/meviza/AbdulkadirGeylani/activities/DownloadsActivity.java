/*
 * Hosts three download-related tabs in one container, swapping fragments as the bottom bar reports
 * selections and keeping the tab badges in step with database counts. setupUi fills the tabs map
 * under three tags, wires the bar to showTab and sets the badges once; showTab builds each
 * fragment the first time its tab is chosen and afterwards only hides and shows it, so currentTab
 * and each TabInfo.fragment are the state the callback methods read. Fragments call back through
 * HostActivityCallback: onDownloadsChanged recounts the badges, while refreshCompleted and
 * refreshSettings forward to a fragment only once it exists. The PreferenceStore flags mark the
 * screen as alive between setup and onDestroy, and as visible between onResume and onPause.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.bottombar.BottomBar;
import air.com.meviza.AbdulkadirGeylani.bottombar.BottomBarTab;
import air.com.meviza.AbdulkadirGeylani.downloadmanager.DownloadManager;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import callbacks.HostActivityCallback;

import data.AppDatabase;

import app.bookchats.CompletedDownloadsFragment;
import fragments.ContinuingDownloadsFragment;
import fragments.DownloadSettingsFragment;

import logging.AppLogger;

import app.settings2.PreferenceStore;

import java.util.HashMap;

public class DownloadsActivity extends AppCompatActivity implements HostActivityCallback {

    private PreferenceStore prefs;
    private BottomBar bottomBar;

    /** Sekme bilgileri: tag -> TabInfo */
    private HashMap<String, TabInfo> tabs = new HashMap<>();
    /**
     * Null until the first selection; showTab compares it by reference to skip reselecting the tab
     * already shown.
     */
    private TabInfo currentTab = null;

    private void setupUi(Bundle savedInstanceState) {
        try {
            // Applied at startup so the entering animation pairs with the reverse pair used in
            // onBackPressed.
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            prefs = PreferenceStore.getInstance(this);
            // Cleared again in onDestroy, so the flag is true while this screen exists.
            prefs.setAppOn(true);

            // Sekmeleri oluştur
            TabInfo continuingTab = new TabInfo("Devam", ContinuingDownloadsFragment.class, savedInstanceState);
            tabs.put(continuingTab.tag, continuingTab);

            TabInfo completedTab = new TabInfo("Tamam", CompletedDownloadsFragment.class, savedInstanceState);
            tabs.put(completedTab.tag, completedTab);

            TabInfo settingsTab = new TabInfo("Ayar", DownloadSettingsFragment.class, savedInstanceState);
            tabs.put(settingsTab.tag, settingsTab);

            bottomBar = findViewById(R.id.bottomBar);
            // Every selection goes through showTab, including one made in code such as
            // selectTabAtPosition below.
            bottomBar.setOnTabSelectListener(tabId -> showTab(tabId));

            // Bildirimden açıldıysa 1. konumdaki sekmeyi seç
            if (getIntent().getBooleanExtra("fromPush", false)) {
                // Positions count from zero, so this selects the second tab in the bar's layout.
                bottomBar.selectTabAtPosition(1);
            }

            // Runs once at startup; after that the badges change only through onDownloadsChanged.
            updateBadges();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Sekme geçişlerini yöneten metot */
    private void showTab(int tabId) {
        String tag;
        try {
            // Maps a bar id to a tag; an unknown id falls to the default and shows the "Devam"
            // tab.
            switch (tabId) {
                case R.id.tab_downloading:
                    tag = "Devam";
                    bottomBar.setShowShadow(true);
                    break;
                case R.id.tab_downloaded:
                    tag = "Tamam";
                    bottomBar.setShowShadow(true);
                    break;
                case R.id.tab_download_settings:
                    tag = "Ayar";
                    bottomBar.setShowShadow(true);
                    break;
                default:
                    tag = "Devam";
                    bottomBar.setShowShadow(true);
            }
            TabInfo newTab = tabs.get(tag);

            // Reselecting the current tab does nothing, so no duplicate transaction is built.
            if (currentTab != newTab) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (currentTab != null && currentTab.fragment != null) {
                    // Hiding rather than removing keeps the old fragment and its view state alive
                    // for when its tab is chosen again.
                    transaction.hide(currentTab.fragment);
                }
                if (newTab != null) {
                    // On the first visit the fragment is created from its class name with the
                    // tab's args and added under its tag; later visits take the show branch.
                    if (newTab.fragment == null) {
                        newTab.fragment = Fragment.instantiate(
                                this, newTab.fragmentClass.getName(), newTab.args);
                        transaction.add(R.id.downloadsContainer, newTab.fragment, newTab.tag);
                    } else {
                        transaction.show(newTab.fragment);
                    }
                }
                currentTab = newTab;
                transaction.commit();
                // Runs the commit at once instead of on a later main-thread pass, so the fragment
                // is attached before showTab returns.
                getSupportFragmentManager().executePendingTransactions();
            }
        } catch (Exception ex){ ex.printStackTrace(); }
    }

    /** TabInfo - sekme bilgilerini tutan iç sınıf */
    private class TabInfo {
        String tag;
        Class  fragmentClass;
        Fragment fragment;
        Bundle args;
        TabInfo(String tag, Class fragmentClass, Bundle savedInstanceState) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = savedInstanceState;
        }
    }

    /** BottomBar badge sayılarını güncelle */
    private void updateBadges() {
        try {
            AppDatabase db = AppDatabase.getInstance(this);

            // Both counts use the same argument STATUS_DONE. A count of 0 hides the badge instead of
            // showing zero.
            int continuingCount = db.getContinuingDownloads(DownloadManager.STATUS_DONE).size();
            // Example: three returned rows put a badge of 3 on the downloading tab, and an empty
            // list hides the badge.
            BottomBarTab tabDownloading = bottomBar.getTab(R.id.tab_downloading);
            AppLogger.log("Continues: " + continuingCount);
            if (continuingCount > 0) {
                tabDownloading.setBadgeCount(continuingCount);
            } else {
                tabDownloading.hideBadge();
            }

            int completedCount = db.getCompletedDownloads(DownloadManager.STATUS_DONE).size();
            BottomBarTab tabDownloaded = bottomBar.getTab(R.id.tab_downloaded);
            AppLogger.log("Completed: " + completedCount);
            if (completedCount > 0) {
                tabDownloaded.setBadgeCount(completedCount);
            } else {
                tabDownloaded.hideBadge();
            }
        } catch (Exception ex){ ex.printStackTrace(); }
    }

    // ========== HostActivityCallback Implementasyonu ==========

    @Override
    public void onDownloadsChanged() {
        // Fragments call this after they change downloads, so both badges are recounted from the
        // database.
        updateBadges();
    }

    @Override
    public void refreshCompleted() {
        // The fragment field stays null until the "Tamam" tab has been shown once, so before then
        // the refresh is skipped.
        CompletedDownloadsFragment fragment = (CompletedDownloadsFragment) tabs.get("Tamam").fragment;
        if (fragment != null) {
            fragment.refreshCompleted();
        }
    }

    @Override
    public void refreshSettings() {
        DownloadSettingsFragment fragment = (DownloadSettingsFragment) tabs.get("Ayar").fragment;
        if (fragment != null) {
            // Settings are reloaded first and then applied, so applySettings works on the fresh
            // values.
            fragment.reloadSettings();
            fragment.applySettings();
        }
    }

    // ========== Lifecycle & Toolbar ==========

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the closing animation replaces the default one for this finish.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        setupUi(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.setAppOn(false);
    }

    @Override
    protected void onPause() {
        // setAppShown is false while paused and true while resumed, marking whether this screen is
        // in the foreground.
        prefs.setAppShown(false);
        super.onPause();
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
