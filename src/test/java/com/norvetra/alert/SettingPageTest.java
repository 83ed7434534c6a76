/*
 * Checks that SettingPage writes its toggles and spinner choices to SharedPref as they change and
 * shows them again on a new instance. It also checks that each limit row maps to a fixed number of
 * milliseconds.
 */
package com.norvetra.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.flash.alert.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingPageTest extends AlertTestBase {

	@Test
	public void settingsAreStoredAndShownWhenReopened() {
		ActivityController<SettingPage> first = Robolectric.buildActivity(SettingPage.class).setup();
		SettingPage page = first.get();
		assertEquals(R.anim.inleft, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
		// Fresh prefs start these options off, so one click each turns them on.
		page.callbtn.performClick();
		page.smsbtn.performClick();
		page.batterybtn.performClick();
		assertTrue(prefs.getBlinkOnCALL() && prefs.getBlinkOnSms() && prefs.getBlinkOnLowBattery());
		assertEquals(R.drawable.on_button, shadowOf(page.batterybtn.getBackground()).getCreatedFromResId());
		// Row 3 of the call limit is 180000 ms, and row 5 of the sms limit is 300000 ms.
		page.callBlinkingLimit.setSelection(3);
		page.callBlinkingStyle.setSelection(2);
		page.smsBlinkingLimit.setSelection(5);
		page.smsBlinkingStyle.setSelection(1);
		// Spinner selection callbacks are posted, so the looper is idled before the prefs are
		// read.
		idle();
		assertEquals(180000, prefs.getBlinkTimeLimitCall());
		assertEquals(2, prefs.getCallStyle());
		assertEquals(300000, prefs.getBlinkTimeLimitForSms());
		assertEquals(1, prefs.getSmsStyle());
		// Destroying the page before reopening makes the new one show only what was stored.
		first.pause().stop().destroy();

		SettingPage again = Robolectric.buildActivity(SettingPage.class).setup().get();
		assertTrue(again.callbtn.isChecked() && again.smsbtn.isChecked() && again.batterybtn.isChecked());
		assertEquals(3, again.callBlinkingLimit.getSelectedItemPosition());
		assertEquals(2, again.callBlinkingStyle.getSelectedItemPosition());
		assertEquals(5, again.smsBlinkingLimit.getSelectedItemPosition());
		assertEquals(1, again.smsBlinkingStyle.getSelectedItemPosition());

		// A second click turns low-battery blinking off and swaps the background.
		again.batterybtn.performClick();
		assertEquals(false, prefs.getBlinkOnLowBattery());
		assertEquals(R.drawable.off_button, shadowOf(again.batterybtn.getBackground()).getCreatedFromResId());
	}

	@Test
	public void eachLimitRowStoresItsMillisecondsAndPositionForCallAndSms() {
		SettingPage page = Robolectric.buildActivity(SettingPage.class).setup().get();
		// Rows 0 to 5 mean 30 s and 1, 2, 3, 4 and 5 minutes; the stored position is the row
		// itself.
		long[] millis = {30000, 60000, 120000, 180000, 240000, 300000};
		for (int row = 0; row < millis.length; row++) {
			page.callBlinkingLimit.setSelection(row);
			page.smsBlinkingLimit.setSelection(row);
			idle();
			assertEquals(millis[row], prefs.getBlinkTimeLimitCall());
			assertEquals(row, prefs.getBlinkDurationCallPosition());
			assertEquals(millis[row], prefs.getBlinkTimeLimitForSms());
			assertEquals(row, prefs.getBlinkDurationSmsPosition());
		}
	}
}
