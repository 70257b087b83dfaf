/*
 * Shows three texts (life, works and tomb), one page reader fragment each, switched by a bottom
 * bar. The four static arrays are parallel and indexed by tab position 0 to 2: fragment tag and
 * type, title, share text and bookmark id. BottomBar reports its preselected first tab as soon as
 * the listener is registered, so the first reader already appears during onCreate. Later
 * selections go through showTab, which also sets currentTab for sharing. The PreferenceStore flags
 * mark whether the screen exists (setAppOn) and whether it is visible (setAppShown).
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.bottombar.BottomBar;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fragments.PageReaderFragment;

import app.settings2.AppConstants;
import app.settings2.AppUtils;
import app.settings2.PreferenceStore;

/**
 * The life, the works and the tomb of Abdülkadir Geylani: three page readers (language 1) in a
 * bottom bar. Each reader is added on its first selection and kept, hidden, afterwards.
 */
public class HayatiEserleriActivity extends AppCompatActivity {

    private static final String[] TYPES = {"hayat", "eserler", "turbe"};
    private static final int[] TITLES = {R.string.screens_tab_hayat, R.string.screens_tab_eserler, R.string.screens_tab_turbe};
    private static final String[] SHARE_TEXTS = {AppConstants.shareBiographyText, AppConstants.shareWorksText, AppConstants.shareTurbeText};
    // Bookmark ids of the three texts; negative so they never meet a dua or book id.
    private static final int[] CONTENT_IDS = {-1, -2, -3};

    private PreferenceStore prefs;
    private int currentTab = 0;

    private void setupTabs() {
        try {
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            prefs = PreferenceStore.getInstance(this);
            prefs.setAppOn(true);

            BottomBar tabBar = findViewById(R.id.hayatEserlerBottomBar);
            tabBar.setOnTabSelectListener(tabId -> showTab(tabId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showTab(int tabId) {
        try {
            // Any tab id other than works or tomb falls back to index 0, the life text.
            int index = 0;
            if (tabId == R.id.tab_eserler)
                index = 1;
            else if (tabId == R.id.tab_turbe)
                index = 2;
            currentTab = index;

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(TITLES[index]);

            // Readers are looked up by tag, so one that the FragmentManager restored after
            // recreation is shown again instead of being added a second time.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // One transaction adds or shows the selected reader and hides every other existing
            // reader, so hidden readers keep their views and state.
            for (int i = 0; i < TYPES.length; i++) {
                Fragment fragment = fragmentManager.findFragmentByTag(TYPES[i]);
                if (i == index) {
                    if (fragment == null) {
                        fragment = PageReaderFragment.newInstance(getString(TITLES[i]), TYPES[i], 1, CONTENT_IDS[i], "turkish");
                        transaction.add(R.id.hayatEserlerContainer, fragment, TYPES[i]);
                    } else {
                        transaction.show(fragment);
                    }
                } else if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse animation pair is set after super so that it applies to this screen's exit.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hayati_eserleri);
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screens_share_menu, menu);
        return super.onCreateOptionsMenu(menu);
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
        if (id == R.id.screens_action_share) {
            // currentTab picks the text of the visible reader; for example, tab 1 (works) shares
            // shareWorksText.
            AppUtils.shareTextOrImage(this, getString(R.string.action_menu_share), null, SHARE_TEXTS[currentTab], getString(R.string.app_name));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        prefs.setAppShown(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        prefs.setAppShown(true);
        super.onResume();
    }
}
