/*
 * Tests HomePage: stored defaults and the activation switch, the dj, disco and normal torch
 * patterns, and the note shown when the camera has no flash. It also covers sharing, opening
 * screens with the slide, the exit and privacy dialogs, and a manufacturer-specific path that
 * leaves the camera alone.
 */
package com.norvetra.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.flash.alert.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomePageTest extends AlertTestBase {
	static final String STORE = "https://play.google.com/store/apps/details?id=app.flash.alert";

	/**
	 * Sets the activity up fully and registers it so its timer is cancelled after the test.
	 */
	HomePage start() {
		return blinker(Robolectric.buildActivity(HomePage.class).setup().get());
	}

	@Test
	public void firstStartStoresDefaultsAndTheSwitchTurnsAlertsOff() {
		HomePage home = start();
		// On first start HomePage stores a 30 s limit, position 1 and style 1 for both calls and
		// sms.
		assertEquals(30000, prefs.getBlinkTimeLimitCall());
		assertEquals(1, prefs.getBlinkDurationCallPosition());
		assertEquals(1, prefs.getCallStyle());
		assertEquals(30000, prefs.getBlinkTimeLimitForSms());
		assertEquals(1, prefs.getBlinkDurationSmsPosition());
		assertEquals(1, prefs.getSmsStyle());
		ToggleButton toggle = home.findViewById(R.id.FlashControl);
		assertTrue(toggle.isChecked());

		// Turning the switch off stores the flag, swaps the background and shows a toast.
		toggle.performClick();
		assertFalse(prefs.getFlashActivation());
		assertEquals(R.drawable.power_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
		assertEquals("Flash is Deactivated", ShadowToast.getTextOfLatestToast());
		prefs.setBlinkOnCALL(true);
		prefs.setBatteryLevel(80);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// With alerts deactivated, a ringing call sends no BLINK_ON even though call blinking is
		// on and the battery is at 80.
		assertFalse(broadcastSent("BLINK_ON"));
		// A new HomePage reads the stored flag, so its switch starts unchecked.
		toggle = start().findViewById(R.id.FlashControl);
		assertFalse(toggle.isChecked());

		toggle.performClick();
		assertTrue(prefs.getFlashActivation());
		assertEquals(R.drawable.power_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
		assertEquals("Flash is Activated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lightModesBlinkTheTorchAndASecondPressFreesTheCamera() {
		HomePage home = start();
		home.findViewById(R.id.btn_djLight).performClick();
		waitFor("the torch on", this::torchOn);
		// The dj pattern turns the torch on and then off again.
		waitFor("the torch off", () -> !torchOn());

		home.findViewById(R.id.btn_discoLight).performClick();
		// The disco button sets disc and clears dj.
		assertTrue(home.disc && !home.dj);
		waitFor("the torch off", () -> !torchOn());
		waitFor("the torch on", this::torchOn);
		// The camera HomePage holds is read before the second press so that its release can be
		// checked.
		Camera cam = ReflectionHelpers.getField(home, "cam");
		home.findViewById(R.id.btn_discoLight).performClick();
		// A second press on the same mode releases the camera and leaves no timer.
		assertTrue(shadowOf(cam).isReleased());
		assertNull(timerOf(home));

		home.findViewById(R.id.btn_normalLight).performClick();
		waitFor("the torch on", this::torchOn);
		waitFor("the torch off", () -> !torchOn());
	}

	@Test
	public void aCameraWithNoFlashModesShowsTheNote() {
		// Removing the list of flash modes makes the camera report none, which brings up the note
		// dialog.
		flash.remove("flash-mode-values");
		start();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(note.isShowing());
		assertEquals("Note", shadowOf(note).getTitle());
	}

	@Test
	public void shareOffersTheStoreLink() {
		start().findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text carries the store link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hey checkout 'Ultimate Flash Alerts' from here \n" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsAndHelpOpenTheirScreensWithTheSlide() throws Exception {
		HomePage home = start();
		// HomePage applies the inleft and outright slide when it opens.
		assertEquals(R.anim.inleft, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.outright, shadowOf(home).getPendingTransitionExitAnimationResourceId());
		home.findViewById(R.id.btn_setting).performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingPage.class.getName(), settings.getComponent().getClassName());

		home.findViewById(R.id.btn_help).performClick();
		Intent help = shadowOf(home).getNextStartedActivity();
		// The help button's intent is built into PrivacyActivity, whose web view loads the bundled
		// policy.
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, help).setup().get();
		WebView web = privacy.findViewById(R.id.privacyweb);
		assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(app.getAssets().open("privacypolicy.html").readAllBytes()).contains("camera flash"));
	}

	@Test
	public void backAsksBeforeClosingTheApp() {
		HomePage home = start();
		home.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to exit this application ?", ((TextView) exit.findViewById(R.id.body)).getText());
		// Rate-us opens the store page; the exit button only dismisses the dialog, and HomePage
		// keeps running.
		exit.findViewById(R.id.rateus).performClick();
		assertEquals(STORE, shadowOf(home).getNextStartedActivity().getDataString());
		exit.findViewById(R.id.exit).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		// exit_cancel is the button that finishes HomePage.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_cancel).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void privacyDialogComesUntilAcceptedAndBackOpensTheExitDialog() throws Exception {
		Ad_Manager.AD_SERVER_URL = serve("<p>ad</p>");
		ActivityController<HomePage> first = Robolectric.buildActivity(HomePage.class).setup();
		Dialog privacy = ShadowDialog.getLatestDialog();
		WebView policy = privacy.findViewById(R.id.privacyweb);
		assertEquals("file:///android_asset/privacypolicy.html", shadowOf(policy).getLastLoadedUrl());
		// A back key press on the privacy dialog opens the exit dialog and leaves the privacy
		// dialog showing.
		privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.findViewById(R.id.body) != null && privacy.isShowing());
		exit.dismiss();

		// Nothing is fetched before acceptance.
		assertTrue(requests.isEmpty());
		privacy.findViewById(R.id.privacyaccept).performClick();
		assertFalse(privacy.isShowing());
		// Acceptance is stored under "accepted" in the "privacypolicy" preferences, and it starts
		// the ad fetch.
		assertTrue(app.getSharedPreferences("privacypolicy", 0).getBoolean("accepted", false));
		waitFor("the ad server asked", () -> !requests.isEmpty());

		first.pause().stop().destroy();
		blinker(Robolectric.buildActivity(HomePage.class).setup().get());
		// After acceptance a new HomePage shows no dialog, so the latest dialog is still the exit
		// one.
		assertSame(exit, ShadowDialog.getLatestDialog());
	}

	@Test
	public void onAMotorolaTheLightsGoThroughTheHiddenServiceAndLeaveTheCamera() {
		// With this manufacturer string the blink steps still advance, but the camera torch stays
		// off.
		ShadowBuild.setManufacturer("motorola1");
		HomePage home = start();
		home.findViewById(R.id.btn_djLight).performClick();
		waitFor("a blink step", () -> home.counter >= 2);
		assertFalse(torchOn());
	}
}
