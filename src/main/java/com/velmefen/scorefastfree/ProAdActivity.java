package com.velmefen.scorefastfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.Analytics;
import unnamed.ScoreAppUtil;
import unnamed.Settings;

/**
 * The advert for the paid (Pro) edition: what it adds, and a button to its store page. It makes
 * no purchase and unlocks nothing.
 */
public class ProAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_ad);
		setTitle(Settings.proProductName);
		((TextView) findViewById(R.id.proAdTitle)).setText(Settings.proProductName);
		findViewById(R.id.proAdStoreButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Analytics.trackEvent("ProAdActivity", "Store", "tapped");
				ScoreAppUtil.openUrl(getString(R.string.pro_store_url));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The title screen finished when Pro was tapped, so Back starts it again.
		Intent intent = new Intent(this, MainActivity.class);
		// With MainActivity still in the task, CLEAR_TOP removes the screens above it instead of
		// stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finished so the advert does not stay in the task under the title screen.
		finish();
	}
}
