/*
 * Lists the chapters of one book from AppDatabase, plays a tapped chapter in AudioPlayer, and
 * reloads the list after a pull-to-refresh check and on each resume. A refresh starts
 * NewContentCheckTask with this activity as its listener. onCheckFinished then stops the spinner
 * and rereads the chapters. The book's getKitapAdi value is the key for both the database query
 * and the service URL.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Kitaplar;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.ui.VideoListAdapter;
import app.settings2.AppUtils;
import app.settings2.PreferenceStore;
import app.sync.NewContentCheckTask;

import callbacks.ActivityCallback;

import data.AppDatabase;

import java.util.ArrayList;

/**
 * The chapters of the book in "bookContent". Pull to refresh asks the book's service for new
 * chapters; a tap plays the chapter with the ids of all listed chapters.
 */
public class KitapDetay extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, ActivityCallback {

    private PreferenceStore prefs;
    private AppDatabase database;
    private Kitaplar kitap;
    private VideoListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    private void setupViews() {
        try {
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            kitap = (Kitaplar) getIntent().getSerializableExtra("bookContent");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(kitap.getIsim());
            }

            prefs = PreferenceStore.getInstance(this);
            prefs.setAppOn(true);

            database = AppDatabase.getInstance(getApplicationContext());

            swipeRefresh = findViewById(R.id.kitapSwipeContainer);
            swipeRefresh.setOnRefreshListener(this);

            ListView listView = findViewById(R.id.kitapBolumListView);
            listView.setEmptyView(findViewById(R.id.kitapEmptyView));
            // The same getVideos call with "ASC" is used at every reload, so the chapter order
            // stays consistent between loads.
            adapter = new VideoListAdapter(this, R.layout.sohbetler_item, database.getVideos(kitap.getKitapAdi(), "ASC"));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> openChapter(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openChapter(int position) {
        Videolar bolum = adapter.getItem(position);
        ArrayList<Integer> trackIds = new ArrayList<>();
        // The ids follow adapter order, so the player gets the whole listed set along with the
        // tapped chapter. For example, tapping the third of five chapters sends all five ids and
        // chapter three itself.
        for (int i = 0; i < adapter.getCount(); i++) {
            trackIds.add(adapter.getItem(i).getSyncID());
        }
        // A new chapter is saved as "old" before the player opens, and the row is redrawn with its
        // changed status.
        if ("new".equals(bolum.getStatus())) {
            bolum.setStatus("old");
            database.updateVideo(bolum);
            adapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(KitapDetay.this, AudioPlayer.class);
        intent.putExtra("audioContent", bolum);
        intent.putIntegerArrayListExtra("allTracks", trackIds);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        try {
            // Without a connection no task starts, so the spinner is stopped here and a toast
            // explains why.
            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                NewContentCheckTask task = new NewContentCheckTask(this, database, AppUtils.getServiceUrl(kitap.getKitapAdi()), kitap.getKitapAdi());
                // Setting the listener is what makes the task call onCheckFinished when it is
                // done.
                task.listener = this;
                task.execute();
            } else {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(this, R.string.screens_no_connection, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // A failure to start the check also stops the spinner; otherwise it would keep
            // turning.
            swipeRefresh.setRefreshing(false);
            ex.printStackTrace();
        }
    }

    @Override
    public void onCheckFinished(String resultCode) {
        swipeRefresh.setRefreshing(false);
        // resultCode is not read; the list is rebuilt from the database after every check.
        adapter.setItems(database.getVideos(kitap.getKitapAdi(), "ASC"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitap_detay);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.setAppOn(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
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

    @Override
    protected void onResume() {
        prefs.setAppShown(true);
        super.onResume();
        // The player may have changed a chapter's download or like state.
        if (adapter != null)
            adapter.setItems(database.getVideos(kitap.getKitapAdi(), "ASC"));
    }
}
