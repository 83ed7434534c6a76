/*
 * Turns the camera flash blinking on or off when the phone state changes, by sending "BLINK_ON" or
 * "BLINK_OFF" broadcasts to SetBlinkingReceiver. When the phone rings, it stores a start time in
 * SharedPref and starts blinking if the saved settings allow it. It then registers a listener that
 * records the ringing number in the static field number. When the call is answered, blinking
 * stops. When the phone goes idle, recentlyMissedCall reads the call log to decide whether
 * blinking goes on or off; callReceived and number are static, so they are shared between calls.
 */
package com.norvetra.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallingReceiver extends BroadcastReceiver {
	
	private static final String TAG = "CallReceiver";
	 /**
	  * number is written by the listener registered on ringing and read later by
	  * recentlyMissedCall when the phone goes idle.
	  */
	 static boolean callReceived = false, callEND = false;
	 static String number = null;
	/**
	 * Set at the start of every onReceive and used by recentlyMissedCall, so that method depends
	 * on onReceive having run first.
	 */
	Context ctx;
	long startTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.ctx = context;
		SharedPref appSharer = new SharedPref(context);

		boolean isPhoneState = intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		try {
			if (isPhoneState) {
				String State = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

				if (null != State) {
					if (State.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
						callReceived = false;
						// The start time is only taken when it is still zero, so an earlier value
						// held by this instance is kept.
						if (startTime == 0)
							startTime = System.currentTimeMillis();
						appSharer.setCallStartTimeDuration(startTime);
						// When the stored battery level is below 20, the low-battery setting must
						// also be on; at 20 or above, only flash activation and blink-on-call are
						// checked.
						if (appSharer.getBatteryLevel() < 20) {
							if (appSharer.getFlashActivation() && appSharer.getBlinkOnLowBattery() && appSharer.getBlinkOnCALL()) {
								Intent myIntent = new Intent(context, SetBlinkingReceiver.class);
								myIntent.setAction("BLINK_ON");
								context.sendBroadcast(myIntent);
							}
						} else {
							Log.e("LEG", "" + appSharer.getFlashActivation());
							Log.e("LEG", "" + appSharer.getBlinkOnCALL());
							if (appSharer.getFlashActivation() && appSharer.getBlinkOnCALL()) {

								Intent myIntent = new Intent(context, SetBlinkingReceiver.class);
								myIntent.setAction("BLINK_ON");
								context.sendBroadcast(myIntent);
							}
						}

						TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						// Keeps the latest incoming number for the idle check and unregisters
						// itself once the state reaches idle.
						PhoneStateListener callStateListener = new PhoneStateListener() {
							@Override
							public void onCallStateChanged(int state, String incomingNumber) {
								super.onCallStateChanged(state, incomingNumber);
								number = incomingNumber;
								// The call is over, so this listener is no longer needed.
								if (state == TelephonyManager.CALL_STATE_IDLE)
									telephony.listen(this, PhoneStateListener.LISTEN_NONE);

							}
						};
						telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
					} else if (State.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
						// The call was answered, so blinking is stopped.
						callReceived = true;
						Intent myIntent = new Intent(context, SetBlinkingReceiver.class);
						myIntent.setAction("BLINK_OFF");
						context.sendBroadcast(myIntent);
					} else if (State.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
						// to get recently missed call
						recentlyMissedCall();
					}
				}
			}

		} catch (Exception ex) {
		}

	}

	/**
	 * Reads the call log newest first and stops at the first missed, unseen (NEW is 1) entry whose
	 * number matches number. It marks that entry as recent only if it was logged within 90
	 * seconds. For example, a call logged 30 s ago gives diff 30000, which is not over 90000, so
	 * strisnew stays "1" and blinking is turned on. At 120 s it becomes "0" and blinking is turned
	 * off.
	 */
	public void recentlyMissedCall() {
		String streNumber = null;
		try {
			boolean isMissed = false, isIncoming = false;
			String strisnew = "0", streDate = null, streDuration = null, strName = null;
			String strFields[] = { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.NEW };
			String strOrder = CallLog.Calls.DATE + " DESC";

			Cursor mCallCursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, strOrder);
			// With an empty log no broadcast is sent and the cursor is only closed.
			if (mCallCursor.getCount() > 0) {

				if (mCallCursor.moveToFirst()) {
					do {
						isMissed = false;
						isIncoming = false;
						if (mCallCursor.getInt(mCallCursor.getColumnIndex(CallLog.Calls.TYPE)) == CallLog.Calls.MISSED_TYPE) {
							isMissed = true;
						}
						if (mCallCursor.getInt(mCallCursor.getColumnIndex(CallLog.Calls.TYPE)) == CallLog.Calls.INCOMING_TYPE) {
							isIncoming = true;
						}

						if (isMissed) {

							strName = mCallCursor.getString(mCallCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
							streNumber = mCallCursor.getString(mCallCursor.getColumnIndex(CallLog.Calls.NUMBER));
							String strNew = mCallCursor.getString(mCallCursor.getColumnIndex(CallLog.Calls.NEW));
							streDuration = mCallCursor.getString(mCallCursor.getColumnIndex(CallLog.Calls.DURATION));

							// an unseen missed call from the last ringing number
							if (Integer.parseInt(strNew) == 1) {
								if (streNumber.equals(number)) {
									streDate = mCallCursor.getString(mCallCursor.getColumnIndex(CallLog.Calls.DATE));
									strisnew = "1";

									long diff = System.currentTimeMillis() - Long.parseLong(streDate);

									// only counts as recent within 90 seconds
									if (diff > (90 * 1000)) {
										strisnew = "0";
									}
									break;
								}

							}
						}
					} while (mCallCursor.moveToNext());

					// Without a break, streNumber holds the number of the last missed entry
					// examined and strisnew stays "0", so each outcome except a recent matching
					// entry sends BLINK_OFF.
					if (null != streNumber && null != number && null != strisnew) {
						if (streNumber.equals(number)) {
							if (Integer.parseInt(strisnew) == 0) {
								callReceived = true;
								Intent myIntent = new Intent(ctx, SetBlinkingReceiver.class);
								myIntent.setAction("BLINK_OFF");
								ctx.sendBroadcast(myIntent);
							} else {
								callReceived = false;
								SharedPref appSharer = new SharedPref(ctx);
								// The start time is reset to now before blinking restarts for the
								// recent missed call.
								appSharer.setCallStartTimeDuration(System.currentTimeMillis());
								Intent myIntent = new Intent(ctx, SetBlinkingReceiver.class);
								myIntent.setAction("BLINK_ON");
								ctx.sendBroadcast(myIntent);
							}

						} else {
							callReceived = true;
							// the missed call is from another number, so the flash goes off
							Intent myIntent = new Intent(ctx, SetBlinkingReceiver.class);
							myIntent.setAction("BLINK_OFF");
							ctx.sendBroadcast(myIntent);
						}
					} else {
						callReceived = true;
						Intent myIntent = new Intent(ctx, SetBlinkingReceiver.class);
						myIntent.setAction("BLINK_OFF");
						ctx.sendBroadcast(myIntent);
					}
				}

			}
			mCallCursor.close();

		} catch (Exception e) {
			// Any failure, such as a null cursor or an unparsable field, turns blinking off.
			e.printStackTrace();
			callReceived = true;
			Intent myIntent = new Intent(ctx, SetBlinkingReceiver.class);
			myIntent.setAction("BLINK_OFF");
			ctx.sendBroadcast(myIntent);
		}

	}

}
