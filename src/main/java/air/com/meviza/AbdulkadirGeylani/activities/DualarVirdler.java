/*
 * Lists prayers and litanies from the database, filters them through a search view and opens a
 * detail screen for the tapped item. setupViews wraps DualarAdapter in a fade-in animation adapter
 * and sets the click handler, which picks the single-page DuaDetayActivity or the tabbed
 * DuaDetayTabActivity and marks a "new" item as "old" before starting it. After the options menu
 * is inflated, a posted task shows a one-time tooltip on the settings item; the stored help-tip
 * flag is set when that tooltip closes or when the item is tapped, so it does not appear again.
 * All touches go through the AdsHelper controller, and back closes that controller first when it
 * is open.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Dualar;
import air.com.meviza.AbdulkadirGeylani.tooltip.Tooltip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.DualarAdapter;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import data.AppDatabase;

import helpers.AdsHelper;

import logging.AppLogger;

import app.settings2.PreferenceStore;

public class DualarVirdler extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, Tooltip.Callback {

    private ListView listView;
    private DualarAdapter adapter;
    private PreferenceStore prefs;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Milliseconds, used both as the start delay of the list fade-in and as how long the refresh
     * spinner stays before onRefresh stops it.
     */
    private int refreshDelay = 300;
    private AdsHelper actionController;
    private TextView emptyView;

    /**
     * Any touch closes the tooltip, and that touch is consumed.
     */
    private Tooltip.ClosePolicy tooltipClosePolicy = Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME;

    private void setupViews() {
        try{
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("Dualar ve Virdler");
            }

            prefs = PreferenceStore.getInstance(this);
            prefs.setAppOn(true);

            actionController = new AdsHelper(this, this, false);

            AppDatabase db = AppDatabase.getInstance(getApplicationContext());

            listView = (ListView) findViewById(R.id.dualarListView);
            emptyView = (TextView) findViewById(R.id.noResultsFoundView);
            // The list is read once here and read again only after a click changes a "new" item to
            // "old".
            adapter = new DualarAdapter(getApplicationContext(), R.layout.dualar_item, db.getDualarList());
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
            refreshLayout.setOnRefreshListener(this);

            final AlphaInAnimationAdapter wrapper = new AlphaInAnimationAdapter(adapter);

            // Attaching the list view here sets up the animator that is checked just below.
            wrapper.setAbsListView(listView);
            listView.setTextFilterEnabled(true);

            // The adapter and the click handler are set only when the wrapper has an animator;
            // otherwise the list gets neither.
            if(wrapper.getViewAnimator()!=null) {
                wrapper.getViewAnimator().setInitialDelayMillis(refreshDelay);
                listView.setAdapter(wrapper);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    Intent intent;
                    Dualar dua = (Dualar) listView.getItemAtPosition(position);

                    // Example: an item whose tur is "fazilet", or whose arabic text is the literal
                    // "EmptyArea", opens DuaDetayActivity; any other item opens
                    // DuaDetayTabActivity with its three tabs.
                    if(dua.getTur().equals("fazilet") || dua.getArabic().equals("EmptyArea"))
                        intent = new Intent(this, DuaDetayActivity.class);
                    else
                        intent = new Intent(this, DuaDetayTabActivity.class);

                    // The status change happens before the detail screen starts, and the adapter
                    // gets a freshly read list so it holds the updated status.
                    if (dua.getStatus().equals("new")) {
                        AppDatabase.getInstance(this).updateStatus(dua.getSyncID(), "old");
                        adapter.updateData(db.getDualarList());
                    }
                    // Both detail screens read the object under this same key.
                    intent.putExtra("duaContent", dua);
                    startActivity(intent);


                });
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    private void scheduleSettingsTooltip() {
        // The menu must already be inflated and laid out; a null view only logs and skips the
        // tooltip.
        View menuItemView = findViewById(R.id.dualar_action_more);
        if (menuItemView!=null)
            showSettingsTooltip(menuItemView);
        else
            AppLogger.log("menuItemView null geldi.");
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch in the activity is routed to the controller, and its return value is what
        // the activity reports as handled.
        return actionController.getController().dispatchTouchEvent(ev);
    }

    @Override
    public void onRefresh() {
        final DualarVirdler activity = this;
        // Only stops the spinner after refreshDelay; the list data is not reloaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.stopRefreshing();
            }
        }, refreshDelay);
    }

    private void showSettingsTooltip(View menuItemView) {
        boolean tipSeen = PreferenceStore.getInstance(getApplicationContext()).isShowMenuHelpTip();
        // A true flag means the tip was already acknowledged; it is set in onTooltipClose and when
        // the settings item is tapped.
        if (!tipSeen){
            // Configure and show the Tooltip
            Tooltip.make(this,
                    new Tooltip.Builder(101)
                            .anchor(menuItemView, Tooltip.Gravity.BOTTOM)
                            .closePolicy(tooltipClosePolicy, 7000L)
                            .text("Uygulama ayarlarına buradan erişebilirsiniz.")
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .fadeDuration(200L)
                            .fitToScreen(true)
                            .activateDelay(2000L)
                            .withCallback(this)
                            .floatingAnimation(Tooltip.AnimationBuilder.SLOW)
                            .showDelay(400L)
                            .build()
            ).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open controller first and leaves the activity only when the controller is
        // already closed.
        if(actionController.getController().isOpen())
            actionController.getController().close();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dualar_virdler);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.dualar_menu, menu);

        final DualarVirdler activity = this;
        // Posting defers the tooltip lookup until after this method returns, when the menu item
        // views can exist.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                activity.scheduleSettingsTooltip();
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.setAppOn(false);
        if(actionController!=null)
            actionController.getController().release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.dualar_action_more:
                actionController.getController().open(1);
                // Tapping the settings item counts as seeing the tip, so the tooltip will not be
                // shown again.
                PreferenceStore.getInstance(getApplicationContext()).setShowMenuHelpTip(true);
                break;

            case R.id.menuSearch: try {
                // The query listener is attached when the search item is selected, so typing
                // filters the adapter from then on.
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setQueryHint(getResources().getString(R.string.action_search_query_hint));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String query) {
                        adapter.getFilter().filter(query);

                        // Sonuç yoksa boş görünümü göster
                        adapter.getFilter().filter(query, count -> {
                            if (count < 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        adapter.getFilter().filter(query);
                        // Same visibility switch as onQueryTextChange, run when the query is
                        // submitted.
                        adapter.getFilter().filter(query, count -> {
                            if (count < 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        });
                        return true;
                    }
                });
            }catch (Exception ex){ex.printStackTrace();}
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items return true; any other id has already gone to super through the default
        // branch.
        return true;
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTooltipClose(Tooltip.TooltipView tipView, boolean fromUser, boolean containsTouch) {
        // Any close, whether by the user or by timeout, marks the tip as seen.
        PreferenceStore.getInstance(getApplicationContext()).setShowMenuHelpTip(true);
    }

    @Override
    public void onTooltipFailed(Tooltip.TooltipView view) {
    }

    @Override
    public void onTooltipHidden(Tooltip.TooltipView view) {
    }

    @Override
    public void onTooltipShown(Tooltip.TooltipView view) {
    }
}
