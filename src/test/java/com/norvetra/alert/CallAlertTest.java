/*
 * Drives the call alert through phone-state broadcasts and a call_log table. It checks that
 * ringing picks up the number, that a recent missed call from that number blinks again, that
 * answering stops the blinking, and it covers the low-battery rule and the blink time limit.
 */
package com.norvetra.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;

public class CallAlertTest extends AlertTestBase {
	TableProvider callLog;

	@Before
	public void ringingPhone() {
		callLog = new TableProvider("call_log", "name TEXT, number TEXT, date INTEGER, type INTEGER, duration INTEGER, new INTEGER");
		// The telephony shadow reports a ringing call from 5551234, the number CallingReceiver is
		// expected to take.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		prefs.setFlashActivation(true);
		prefs.setBlinkOnCALL(true);
		prefs.setBatteryLevel(80);
		// 30000 ms limit; style 2 selects the normal pattern, which the test checks through
		// normalFlash.
		prefs.setBlinkTimeLimitCall(30000);
		prefs.setCallStyle(2);
	}

	void logCall(String number, int type, long secondsAgo) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.TYPE, type);
		// DATE is in milliseconds, set secondsAgo before now.
		call.put(CallLog.Calls.DATE, System.currentTimeMillis() - secondsAgo * 1000);
		call.put(CallLog.Calls.DURATION, 0);
		call.put(CallLog.Calls.NEW, 1);
		app.getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
	}

	@Test
	public void ringingBlinksAMissedCallBlinksAgainAndAnsweringStops() {
		SetBlinkingReceiver blinker = registered(SetBlinkingReceiver.class);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals("5551234", CallingReceiver.number);
		waitFor("the torch on", this::torchOn);
		assertNotNull(blinker.normalFlash);

		// Logging the missed call before IDLE lets the idle handling find it in the call log.
		logCall("5551234", CallLog.Calls.MISSED_TYPE, 1);
		shadowOf(app).clearBroadcastIntents();
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(broadcastSent("BLINK_ON"));
		waitFor("blinking again", () -> timerOf(blinker) != null && torchOn());

		// Going off-hook marks the call received and leaves the blinker with no timer.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(CallingReceiver.callReceived);
		assertNull(timerOf(blinker));
	}

	@Test
	public void onlyANewMissedCallFromTheRingingNumberWithin90SecondsBlinksAgain() {
		CallingReceiver receiver = new CallingReceiver();
		receiver.ctx = app;
		CallingReceiver.number = "5551234";
		// Each row holds a number, a call type, seconds ago and the expected broadcast. Only the
		// first is a new missed call from the ringing number within 90 s; 120 s, another number or
		// an incoming call each give BLINK_OFF.
		Object[][] cases = {
				{"5551234", CallLog.Calls.MISSED_TYPE, 60, "BLINK_ON"},
				{"5551234", CallLog.Calls.MISSED_TYPE, 120, "BLINK_OFF"},
				{"5559999", CallLog.Calls.MISSED_TYPE, 10, "BLINK_OFF"},
				{"5551234", CallLog.Calls.INCOMING_TYPE, 10, "BLINK_OFF"},
		};
		for (Object[] c : cases) {
			// Empties the table so only this case's row is seen.
			callLog.delete(null, null, null);
			logCall((String) c[0], (Integer) c[1], (Integer) c[2]);
			shadowOf(app).clearBroadcastIntents();
			receiver.recentlyMissedCall();
			assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], shadowOf(app).getBroadcastIntents().get(0).getAction());
			// callReceived is set exactly when the outcome is BLINK_OFF.
			assertEquals(c[3].equals("BLINK_OFF"), CallingReceiver.callReceived);
		}
	}

	@Test
	public void belowTwentyPercentACallBlinksOnlyWithTheLowBatteryOption() {
		// Each row holds a battery percent, the low-battery option and whether BLINK_ON is
		// expected; 20 already counts as enough.
		int[][] cases = {{19, 0, 0}, {19, 1, 1}, {20, 0, 1}};
		for (int[] c : cases) {
			prefs.setBatteryLevel(c[0]);
			prefs.setBlinkOnLowBattery(c[1] == 1);
			shadowOf(app).clearBroadcastIntents();
			phoneState(TelephonyManager.EXTRA_STATE_RINGING);
			assertEquals("battery " + c[0] + " option " + c[1], c[2] == 1, broadcastSent("BLINK_ON"));
		}
	}

	@Test
	public void blinkingStopsAtTheTimeLimit() {
		SetBlinkingReceiver blinker = blinker(new SetBlinkingReceiver());
		// Started 29.5 s ago with a 30 s limit, so the limit is reached about half a second after
		// blinking begins.
		prefs.setCallStartTimeDuration(System.currentTimeMillis() - 29500);
		blinker.onReceive(app, new Intent("BLINK_ON"));
		waitFor("the torch on", this::torchOn);
		waitFor("the limit", () -> timerOf(blinker) == null);
		// Reaching the limit does not mark the call received.
		assertFalse(CallingReceiver.callReceived);
	}
}
