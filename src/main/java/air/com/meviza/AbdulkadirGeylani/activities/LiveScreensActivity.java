/*
 * Screen with two live-view buttons, each opening LiveDetailActivity with a "city" extra of
 * "mekke" or "medine" and a forward slide animation, while going back plays the reverse animation.
 * Through the shared PreferenceStore instance it marks the app on from creation until destruction,
 * and shown only while resumed.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.settings2.PreferenceStore;

public class LiveScreensActivity extends AppCompatActivity {

	private PreferenceStore       sessionManager;
	
	/**
	 * Any other view id falls through the switch, so the prepared intent is never started.
	 */
	public void liveDetailOnClick( View view ) {
		
		Intent intent = new Intent( getApplicationContext() , LiveDetailActivity.class );
		
		switch ( view.getId() ) {
		
			case R.id.liveMekkeImageButton :
				
				intent.putExtra( "city" , "mekke" );
				startActivity( intent );
				overridePendingTransition( R.anim.open_next , R.anim.close_main );
				
				break;
		
			case R.id.liveMedineImageButton :
				
				intent.putExtra( "city" , "medine" );
				startActivity( intent );
				overridePendingTransition( R.anim.open_next , R.anim.close_main );
				
				break;
		}
	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition( R.anim.open_main , R.anim.close_next );
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_live_screens );
		overridePendingTransition( R.anim.open_next, R.anim.close_main );
		
		ActionBar actionBar = getSupportActionBar();
		
		if( actionBar != null ){
			
			actionBar.setDisplayHomeAsUpEnabled( true );
			actionBar.setHomeButtonEnabled( true );
		}
		
		// Must be assigned here because onResume, onPause and onDestroy all dereference it.
		sessionManager = PreferenceStore.getInstance( this );
		sessionManager.setAppOn( true );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sessionManager.setAppOn( false );
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// The toolbar up arrow goes through onBackPressed so it gets the same reverse animation as
		// the system back key.
		if ( id == android.R.id.home ) { onBackPressed(); return true; }
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// Cleared before super.onPause so the flag already reads false while the pause proceeds.
		sessionManager.setAppShown( false );
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		sessionManager.setAppShown( true );
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
