/*
 * Runs the ad flow against a local server that serves the stub interstitial. It covers privacy
 * acceptance starting ads, showing only on a screen in front, no further loads once HomePage is
 * destroyed, and the ad screen's handling of links, touches and the close button.
 */
package com.norvetra.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.flash.alert.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends AlertTestBase {
	String interstitial;

	@Before
	public void adServer() throws Exception {
		// Newlines are stripped because the fetch joins the lines it reads, so the expected text
		// matches what Ad_Manager stores.
		interstitial = new String(Files.readAllBytes(Paths.get("stubs/ad-server/interstitial.html"))).replace("\n", "");
		Ad_Manager.AD_SERVER_URL = serve(interstitial) + "interstitial.html";
	}

	/**
	 * Takes the next started activity off the queue and returns it only if it is the ad screen, so
	 * any other start is consumed and gives null.
	 */
	Intent nextAd() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(PotraitWebViewActivity.class.getName()) ? next : null;
	}

	static void touch(View view) {
		// A single ACTION_DOWN at (10, 10), with no matching up event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void afterThePrivacyAcceptTheInterstitialShowsOnTheScreenInFront() throws Exception {
		Ad_Manager ads = Ad_Manager.getAdInstance(app);
		ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
		ads.loadSelfIntertital(true);
		idle();
		// Ads are not started before the privacy dialog is accepted, so the load returns without a
		// request.
		assertTrue(requests.isEmpty());

		ShadowDialog.getLatestDialog().findViewById(R.id.privacyaccept).performClick();
		// HomePage shows it if it loads before the dialog's dismissal resumes HomePage; else the next screen does
		waitFor("the interstitial loaded", () -> ads.interstitialHtml != null || shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(requests.get(0).startsWith("GET " + Splash_Call_Activity.AD_USERAGENT));
		// Pausing HomePage and bringing Settings up lets the held page show on Settings.
		home.pause();
		Robolectric.buildActivity(SettingPage.class).setup();
		assertEquals(interstitial, nextAd().getStringExtra("data"));
		// the third screen opened asks for the next one, shown while Settings is in front
		waitFor("the counter's interstitial", () -> nextAd() != null);

		// Once HomePage is destroyed, a new load makes no request.
		home.stop().destroy();
		requests.clear();
		ads.loadSelfIntertital(true);
		// The pause gives any fetch that starts by mistake time to reach the server before the
		// check.
		Thread.sleep(300);
		assertTrue(requests.isEmpty());
	}

	@Test
	public void theHelpScreenShowsAdsOnlyWhileInFront() {
		Ad_Manager ads = Ad_Manager.getAdInstance(app);
		ads.start_Ads();
		ActivityController<HelpPage> help = Robolectric.buildActivity(HelpPage.class, new Intent(app, HelpPage.class)).setup();
		// While paused the screen counts as background, so the loaded page is held rather than
		// shown.
		help.pause();
		ads.loadSelfIntertital(true);
		waitFor("the interstitial loaded", () -> ads.interstitialHtml != null);
		assertNull(nextAd());
		// Resuming puts the screen in front and shows the held page at once.
		help.resume();
		assertEquals(interstitial, nextAd().getStringExtra("data"));
	}

	@Test
	public void theInterstitialOpensItsTargetOnATouchAndCloses() {
		Intent extras = new Intent(app, PotraitWebViewActivity.class).putExtra("data", interstitial).putExtra("url", "http://click.test/");
		PotraitWebViewActivity ad = Robolectric.buildActivity(PotraitWebViewActivity.class, extras).setup().get();
		WebView web = ad.findViewById(R.id.webView_intertital);
		assertEquals(interstitial, shadowOf(web).getLastLoadDataWithBaseURL().data);
		// A link followed inside the page opens as a viewing intent with that URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://link.test/");
		assertEquals("http://link.test/", shadowOf(ad).getNextStartedActivity().getDataString());
		// A touch on the page opens the "url" extra and finishes the ad screen.
		touch(web);
		assertEquals("http://click.test/", shadowOf(ad).getNextStartedActivity().getDataString());
		assertTrue(ad.isFinishing());

		PotraitWebViewActivity closed = Robolectric.buildActivity(PotraitWebViewActivity.class, extras).setup().get();
		touch(closed.findViewById(R.id.closebutton));
		assertTrue(closed.isFinishing());
		// The close button finishes the screen without opening anything.
		assertNull(shadowOf(closed).getNextStartedActivity());
	}

	@Test
	public void withoutAUrlATouchOpensTheDefaultTarget() {
		Intent extras = new Intent(app, PotraitWebViewActivity.class).putExtra("data", interstitial);
		PotraitWebViewActivity ad = Robolectric.buildActivity(PotraitWebViewActivity.class, extras).setup().get();
		touch(ad.findViewById(R.id.webView_intertital));
		// With no "url" extra, the touch falls back to the activity's defaultAd_ClickUrl.
		assertEquals(ad.defaultAd_ClickUrl, shadowOf(ad).getNextStartedActivity().getDataString());
	}
}
