/*
 * Shows the bundled privacy policy page in a WebView and tells Ad_Manager when this screen comes
 * to the foreground or leaves it, turning ads on while visible and off while paused.
 */
package com.norvetra.alert;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.flash.alert.R;

public class PrivacyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacypolicy);
		WebView privacyweb = findViewById(R.id.privacyweb);
		// Loaded from the app's assets, so no network is needed.
		privacyweb.loadUrl("file:///android_asset/privacypolicy.html");
	}
	@Override
	protected void onResume() {
		// Flags the app as foreground and enables ads before asking for them to show right away.
		Ad_Manager.getAdInstance(PrivacyActivity.this).isBackground(false);
		Ad_Manager.getAdInstance(PrivacyActivity.this).showAds(true);
		Ad_Manager.getAdInstance(PrivacyActivity.this).showAdsNow();
		super.onResume();
	}
	@Override
	protected void onPause() {
		Ad_Manager.getAdInstance(PrivacyActivity.this).isBackground(true);
		Ad_Manager.getAdInstance(PrivacyActivity.this).showAds(false);

		super.onPause();
	}
}
