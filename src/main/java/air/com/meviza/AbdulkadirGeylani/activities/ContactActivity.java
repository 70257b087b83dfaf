/*
 * Activity that shows a contact screen by placing a ContactFragment in its layout, with an up
 * button and slide animations, and records on and shown states in the preference store across its
 * lifecycle.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.bookchats.ContactFragment;
import app.settings2.PreferenceStore;

public class ContactActivity extends AppCompatActivity {

    /**
     * Assigned in initContent; onPause, onResume and onDestroy all call it.
     */
    private PreferenceStore settings;

    private void initContent() {
        try {
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("İletişim");
            }

            settings = PreferenceStore.getInstance(this);
            settings.setAppOn(Boolean.TRUE);

            FragmentManager fm = getFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.activity_contact);
            // Adds the fragment only when the container is empty, so a recreated activity whose
            // fragment was restored does not get a second copy.
            if (fragment == null) {
                fm.beginTransaction().replace(R.id.activity_contact, new ContactFragment()).commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the entry animation after leaving.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Runs after setContentView so the fragment container exists.
        initContent();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        settings.setAppOn(Boolean.FALSE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button behaves the same as back, including its exit animation.
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        settings.setAppShown(Boolean.FALSE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        settings.setAppShown(Boolean.TRUE);
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Adds nothing beyond the default behavior.
        super.onStart();
    }
}
