/*
 * Keeps one app-wide interstitial controller whose flags decide whether an ad page may appear.
 * loadSelfIntertital fetches the page on a worker thread, then posts back to the main thread,
 * which stores it and, if asked, calls showAdsNow. showAdsNow opens PotraitWebViewActivity with
 * the page only when ads are started and allowed, the app is not in the background, and a page is
 * held. Other code sets the flags through start_Ads, stopAdsNow, isBackground and showAds.
 */
package com.norvetra.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's own interstitial ads: nothing loads or shows until start_Ads, and an interstitial
 * shows only while a screen that allows ads is in front.
 */
public class Ad_Manager {
	/**
	 * The ad server's interstitial; it points at this machine (stubs/ad-server in the README).
	 */
	public static String AD_SERVER_URL = "http://localhost:8080/interstitial.html";
	private static Ad_Manager adInstance = null;
	private Context context;
	/**
	 * background starts true, so nothing shows until a screen reports that it is in front.
	 */
	private boolean adsStarted = false, background = true, adsAllowed = false;
	String interstitialHtml = null;

	private Ad_Manager(Context context) {
		// Keeps the application context, since the single instance outlives any one screen.
		this.context = context.getApplicationContext();
	}

	public static synchronized Ad_Manager getAdInstance(Context context) {
		if (adInstance == null)
			adInstance = new Ad_Manager(context);
		return adInstance;
	}

	public void start_Ads() {
		adsStarted = true;
	}

	public void stopAdsNow() {
		adsStarted = false;
	}

	public void isBackground(boolean background) {
		this.background = background;
	}

	public void showAds(boolean show) {
		adsAllowed = show;
	}

	/**
	 * Fetches the interstitial off the main thread; with show, it is shown once it is loaded.
	 */
	public void loadSelfIntertital(final boolean show) {
		if (!adsStarted)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String html = ConnectionHandler.getAppDataFrmUrl(AD_SERVER_URL);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A failed fetch gives null and leaves any earlier page in place.
						if (html != null)
							interstitialHtml = html;
						if (show)
							showAdsNow();
					}
				});
			}
		}).start();
	}

	/**
	 * Each loaded interstitial shows once.
	 */
	public void showAdsNow() {
		if (!adsStarted || !adsAllowed || background || interstitialHtml == null)
			return;
		Intent intent = new Intent(context, PotraitWebViewActivity.class);
		intent.putExtra("data", interstitialHtml);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Cleared before the start, so the same page is never shown twice.
		interstitialHtml = null;
		context.startActivity(intent);
	}
}
