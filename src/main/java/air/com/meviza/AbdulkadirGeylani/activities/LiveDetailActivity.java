/*
 * Plays a live stream of Mekke or Medine in a MevizaVideoPlayer, chosen by the "city" extra. The
 * title, the stream path and the thumbnail all follow that one choice. The player starts by itself
 * only when there is a network connection and the auto-start preference is on. The player's static
 * release is called on back and also whenever the screen pauses, including when another screen
 * covers this one.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.videoplayer.MevizaVideoPlayer;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.settings2.AppUtils;
import app.settings2.PreferenceStore;

/**
 * The live stream of Mekke or Medine ("city") from the content host.
 */
public class LiveDetailActivity extends AppCompatActivity {

    private static final String LIVE_URL = "http://www.content-host.example/live/%s.m3u8";

    private PreferenceStore prefs;
    private MevizaVideoPlayer videoPlayer;

    private void setupPlayer() {
        try {
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            // Only the exact value "medine" selects Medine; any other value, or a missing extra,
            // gives Mekke.
            boolean medine = "medine".equals(getIntent().getStringExtra("city"));
            String title = getString(medine ? R.string.screens_live_medine : R.string.screens_live_mekke);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(title);
            }

            prefs = PreferenceStore.getInstance(this);
            prefs.setAppOn(true);

            TextView titleView = findViewById(R.id.liveDetailTitle);
            titleView.setText(title);

            videoPlayer = findViewById(R.id.liveVideoPlayer);
            // The city name fills the single %s of LIVE_URL, so "medine" gives a path ending in
            // "/live/medine.m3u8".
            videoPlayer.load(String.format(LIVE_URL, medine ? "medine" : "mekke"), title, false);
            videoPlayer.thumbnail.setImageResource(medine ? R.drawable.btn_live_screens_medine : R.drawable.btn_live_screens_kabe);

            if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                AppUtils.showToast(this, getString(R.string.screens_no_connection));
            } else if (prefs.isPlayAutoStart()) {
                // Auto-start presses the player's own play button after 500 ms, through a Handler
                // bound to the main thread that onCreate runs on.
                new Handler().postDelayed(() -> videoPlayer.playButton.performClick(), 500);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        // Release follows the transition here; onPause calls it again as the activity goes away.
        MevizaVideoPlayer.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        setupPlayer();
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
        MevizaVideoPlayer.release();
    }

    @Override
    protected void onResume() {
        prefs.setAppShown(true);
        super.onResume();
    }
}
