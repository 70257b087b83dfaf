/*
 * Shows one prayer in three tabs, Arabic, reading and meal, each a fragment built from the same
 * Dualar passed in the "duaContent" intent extra. setupTabs copies that object into one Bundle
 * shared by all three TabInfo entries and wires the bottom bar to showTab. showTab creates a tab's
 * fragment on its first selection and later only hides and shows it in dualarVirdlerContainer,
 * with currentTab holding the tab now shown. The PreferenceStore flags mark the screen as alive
 * between setup and onDestroy, and as visible between onResume and onPause.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.bottombar.BottomBar;
import air.com.meviza.AbdulkadirGeylani.models.Dualar;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import fragments.DuaArabicFragment;
import app.bookchats.DuaMealFragment;
import app.bookchats.DuaReadingFragment;

import helpers.AdsHelper;

import app.settings2.PreferenceStore;

import java.util.HashMap;

public class DuaDetayTabActivity extends AppCompatActivity {

    private AdsHelper actionController;
    private PreferenceStore prefs;
    private BottomBar tabBar;

    /** Sekme bilgileri: tag -> TabInfo */
    private HashMap<String, TabInfo> tabs = new HashMap<>();
    private TabInfo currentTab = null;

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

            // Fragment'lara geçilecek olan intent verisi
            Dualar dua = (Dualar)getIntent().getSerializableExtra( "duaContent" );
            Bundle data = new Bundle();
            data.putSerializable("duaContent", dua);

            // Sekmeleri oluştur
            TabInfo arabicTab = new TabInfo("Arabic", DuaArabicFragment.class, data);
            tabs.put(arabicTab.tag, arabicTab);

            TabInfo readingTab = new TabInfo("Turkish", DuaReadingFragment.class, data);
            tabs.put(readingTab.tag, readingTab);

            TabInfo mealTab = new TabInfo("Meal", DuaMealFragment.class, data);
            tabs.put(mealTab.tag, mealTab);

            // The controller created here is released in onDestroy.
            actionController = new AdsHelper(this, this, true);
            tabBar = (BottomBar)findViewById(R.id.bottomBar);

            // Listener
            tabBar.setOnTabSelectListener(tabId -> showTab(tabId));
        } catch(Exception ex){ ex.printStackTrace();}
    }

    /** Sekme geçişlerini yöneten metot */
    private void showTab(int tabId) {
        String tag;
        try {
            // Unknown ids fall back to the "Arabic" tab.
            switch (tabId) {
                case R.id.tab_arapca:
                    tag = "Arabic";
                    tabBar.setShowShadow(true);
                    break;

                case R.id.tab_okunus:
                    tag = "Turkish";
                    tabBar.setShowShadow(true);
                    break;

                case R.id.tab_meal:
                    tag = "Meal";
                    tabBar.setShowShadow(true);
                    break;

                default:
                    tag = "Arabic";
                    tabBar.setShowShadow(true);
            }
            TabInfo newTab = tabs.get(tag);
            // Reference comparison; picking the tab already shown builds no transaction.
            if(currentTab != newTab) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                if (currentTab != null && currentTab.fragment != null) {
                    // Hiding keeps the fragment and its state for when the tab is chosen again.
                    ft.hide(currentTab.fragment);
                }

                if (newTab != null) {
                    if (newTab.fragment == null) {
                        // The first selection creates the fragment by class name with the shared
                        // Bundle and adds it under its tag.
                        newTab.fragment = Fragment.instantiate(this, newTab.fragmentClass.getName(), newTab.args);
                        ft.add(R.id.dualarVirdlerContainer, newTab.fragment, newTab.tag);
                    } else {
                        ft.show(newTab.fragment);
                    }
                }

                currentTab = newTab;
                ft.commit();

                // Commits immediately so the fragment is in place when showTab returns.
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
        TabInfo(String tag, Class fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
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
        setContentView(R.layout.activity_dua_detay_tab);
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.setAppOn(false);
        if(actionController!=null)
            actionController.getController().release();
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
