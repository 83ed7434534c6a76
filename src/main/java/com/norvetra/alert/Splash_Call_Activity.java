/*
 * Launcher screen that waits SPLASH_TIME (2000 ms), then starts HomePage and finishes itself.
 * Other screens call showSlider for their entry slide and Adcounter to count the screens opened.
 */
package com.norvetra.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.flash.alert.R;

/**
 * The launcher: shows the splash, then hands over to HomePage. The screens also use it for the
 * slide between screens and the ad counter.
 */
public class Splash_Call_Activity extends Activity {
	public static final String AD_USERAGENT = "Mozilla/5.0 (Linux; Android) FlashAlert/1.0";
	static final long SPLASH_TIME = 2000;
	/**
	 * Every AD_EVERY screens opened, the self interstitial is loaded and shown.
	 */
	static final int AD_EVERY = 3;
	/**
	 * Static, so the count spans all screens and instances; the tests reset it to 0.
	 */
	static int screenCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Splash_Call_Activity.this, HomePage.class));
				finish();
			}
		}, SPLASH_TIME);
	}

	public void showSlider(Activity activity) {
		activity.overridePendingTransition(R.anim.inleft, R.anim.outright);
	}

	public void Adcounter(Activity activity) {
		screenCount++;
		// With AD_EVERY at 3, the third, sixth and ninth calls load an ad and show it.
		if (screenCount % AD_EVERY == 0)
			Ad_Manager.getAdInstance(activity).loadSelfIntertital(true);
	}
}
