/*
 * Drives the sms alert through an sms table. It covers a new message blinking until it is marked
 * read, the stored style choosing the pattern, the time limit, a later message keeping the shared
 * camera, and the low-battery rule in the observer.
 */
package com.norvetra.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;

import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SmsAlertTest extends AlertTestBase {

	@Before
	public void phoneWithMessages() {
		// Rows start unread; inserts and updates notify observers as the phone's provider does.
		new TableProvider("sms", "address TEXT, body TEXT, read INTEGER DEFAULT 0");
		prefs.setFlashActivation(true);
		prefs.setBlinkOnSms(true);
		prefs.setBlinkTimeLimitForSms(30000);
		prefs.setSmsStyle(2);
	}

	Uri newMessage() {
		ContentValues sms = new ContentValues();
		sms.put("address", "5551234");
		sms.put("body", "hello");
		return app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
	}

	@Test
	public void aNewMessageBlinksUntilItIsRead() {
		// The sticky battery broadcast is in place before the service is created, and the service
		// stores its level of 80.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		Robolectric.buildService(SmsServiceClass.class).create();
		idle();
		assertEquals(80, prefs.getBatteryLevel());

		SmsReceiver blinker = registered(SmsReceiver.class);
		// The insert notifies the observer, which stores the row's id and starts the blinking.
		Uri message = newMessage();
		idle();
		assertEquals(message.getLastPathSegment(), prefs.getSmsID());
		waitFor("the torch on", this::torchOn);
		assertNotNull(blinker.normalFlash);

		ContentValues read = new ContentValues();
		read.put("read", 1);
		// Marking the row read stops the blinking and clears SmsReceiver's static cam.
		app.getContentResolver().update(message, read, null, null);
		idle();
		waitFor("the blinking to stop", () -> timerOf(blinker) == null);
		assertNull(ReflectionHelpers.getStaticField(SmsReceiver.class, "cam"));
	}

	@Test
	public void eachStoredStyleStartsItsOwnPattern() {
		prefs.setSmsID(newMessage().getLastPathSegment());
		for (int style = 0; style < 3; style++) {
			prefs.setSmsStyle(style);
			prefs.setSmsStartTimeDuration(System.currentTimeMillis());
			SmsReceiver receiver = blinker(new SmsReceiver());
			receiver.onReceive(app, new Intent("BLINK_ON"));
			// Styles 0, 1 and 2 set only djFlash, discoFlash and normalFlash respectively.
			Object[] patterns = {receiver.djFlash, receiver.discoFlash, receiver.normalFlash};
			for (int p = 0; p < 3; p++)
				assertEquals("style " + style + ", pattern " + p, p == style, patterns[p] != null);
			waitFor("the torch on", this::torchOn);
			((Timer) timerOf(receiver)).cancel();
			// Resets the torch so that the next style's check starts from off.
			flash.setFlashMode("off");
		}
	}

	@Test
	public void blinkingStopsAtTheTimeLimit() {
		prefs.setSmsID(newMessage().getLastPathSegment());
		// With a 30 s limit, starting 29.5 s ago ends the blinking about half a second in.
		prefs.setSmsStartTimeDuration(System.currentTimeMillis() - 29500);
		SmsReceiver receiver = blinker(new SmsReceiver());
		receiver.onReceive(app, new Intent("BLINK_ON"));
		waitFor("the torch on", this::torchOn);
		waitFor("the limit", () -> timerOf(receiver) == null);
	}

	@Test
	public void aLaterMessageTakesOverTheBlinking() throws Exception {
		prefs.setSmsID(newMessage().getLastPathSegment());
		// The first receiver is half a second from its limit, while the later one starts fresh.
		prefs.setSmsStartTimeDuration(System.currentTimeMillis() - 29500);
		blinker(new SmsReceiver()).onReceive(app, new Intent("BLINK_ON"));
		prefs.setSmsStartTimeDuration(System.currentTimeMillis());
		SmsReceiver later = blinker(new SmsReceiver());
		later.onReceive(app, new Intent("BLINK_ON"));
		// By now the first receiver has hit its limit; the later one keeps its timer, and the
		// shared static cam is still held.
		Thread.sleep(1500);
		assertNotNull(timerOf(later));
		assertNotNull(ReflectionHelpers.getStaticField(SmsReceiver.class, "cam"));
	}

	@Test
	public void belowTwentyPercentAMessageBlinksOnlyWithTheLowBatteryOption() {
		// The observer is called directly, without the service, and each case sets only the
		// battery level and the option.
		SmsServiceClass.SmsObserver observer = new SmsServiceClass.SmsObserver(new Handler(), app);
		// Each row holds a battery percent, the low-battery option and whether BLINK_ON is
		// expected.
		int[][] cases = {{19, 0, 0}, {19, 1, 1}, {20, 0, 1}};
		for (int[] c : cases) {
			prefs.setBatteryLevel(c[0]);
			prefs.setBlinkOnLowBattery(c[1] == 1);
			shadowOf(app).clearBroadcastIntents();
			observer.onChange(false);
			assertEquals("battery " + c[0] + " option " + c[1], c[2] == 1, broadcastSent("BLINK_ON"));
		}
	}
}
