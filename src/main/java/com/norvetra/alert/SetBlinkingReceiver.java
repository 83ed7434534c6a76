/*
 * Drives the camera flash in timed blink patterns when a BLINK_ON broadcast arrives and stops it
 * on BLINK_OFF. BLINK_ON reads the time limit, style and start time from SharedPref. startBlinking
 * then picks one of three patterns for style 0, 1 or 2; each builds a seven-step list, releases
 * and reopens the camera, and polls every 100 ms on a Timer. Each tick first stops everything once
 * the limit has passed or CallingReceiver reports the call received. Otherwise it switches the
 * flash on or off by comparing the clock with blinkOnTime and blinkOffTime, fields shared between
 * onReceive and the timer thread.
 */
package com.norvetra.alert;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetBlinkingReceiver extends BroadcastReceiver {
	private Timer timer;
	ArrayList<DjFlashModelClass> djFlash;
	ArrayList<DiscoFlashModelClass> discoFlash;
	ArrayList<NormalFlashModelClass> normalFlash;
	Intent i;
	Context ctx;
	/**
	 * Starts at -1 so the first on-step advances it to index 0.
	 */
	int counter = -1;
	/**
	 * Starts at 0, so the first tick, which runs with no delay, turns the flash on at once.
	 */
	long blinkOnTime = 0;
	long blinkOffTime = 0;
	long blinkingTime;
	int blinkCallStyleValue = 0;
	/**
	 * Lower-cased so the contains("motorola1") checks in flashOn and flashOff match regardless of
	 * case.
	 */
	String manuName = Build.MANUFACTURER.toLowerCase();
	private Camera cam;
	/** One offscreen texture for every on-step's preview, made on the first one. */
	private SurfaceTexture mPreviewTexture;
	long startTime;
	private static final String TAG = "SetBlinkReceiverCall";
	/**
	 * Static, so it is shared by every receiver instance; the code here only ever sets it to 0.
	 */
	static int count = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		Log.i(TAG,
				"2 Intent recieved: " + intent.getAction());
		if (intent.getAction().equals("BLINK_OFF")) {
			// Cancels the timer and releases the camera held by this receiver instance.
			releaseCamera();
		} else if (intent.getAction().equals("BLINK_ON")) {

			SharedPref appSharedPref = new SharedPref(context);
			blinkingTime = appSharedPref.getBlinkTimeLimitCall();
			blinkCallStyleValue = appSharedPref.getCallStyle();
			startTime = appSharedPref.getCallStartTimeDuration();
			startBlinking();
		}
	}

	public boolean isTimeExceeded() {
		long now = System.currentTimeMillis();
		// Example: startTime 10000 and blinkingTime 30000 give true from now = 40000 on.
		long value = now - startTime;
		return value >= blinkingTime;
	}

	public boolean isCallReceived() {
		return CallingReceiver.callReceived;
	}

	public void startBlinking() {
		// Any other style value starts no timer and leaves the camera untouched.
		if (blinkCallStyleValue == 0) {
			dJLight();
		} else if (blinkCallStyleValue == 1) {
			discoLight();
		} else if (blinkCallStyleValue == 2) {
			normalLights();
		}

	}

	private void dJLight() {
		djFlash = new ArrayList<DjFlashModelClass>();
		djFlashFunction();
		releaseCamera();
		reConnectCamera();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// releaseCamera cancels the timer, so no later tick runs; the return skips the
				// rest of this one.
				if (isTimeExceeded() || isCallReceived()) {
					releaseCamera();

					return;
				}
				// On-step: light the flash, then advance counter, wrapping from 7 back to 0, and
				// set both deadlines from the current time using that step's values. Example: at
				// now = 1000 with values 300 and 100, the deadlines become 1300 and 1100. The 1100
				// and 1200 ticks then switch the flash off, and the 1300 tick switches it on
				// again. Deadlines are only checked every 100 ms, so timings round up to tick
				// boundaries.
				if (System.currentTimeMillis() >= blinkOnTime) {
					try {
						flashOn();
					} catch (Exception e) {
						e.printStackTrace();
					}
					counter++;
					if (counter >= djFlash.size())
						counter = 0;
					blinkOnTime = System.currentTimeMillis()
							+ djFlash.get(counter).getNextBlinkingTime();
					blinkOffTime = System.currentTimeMillis()
							+ djFlash.get(counter).getBlinkingLimit();

				} else if (System.currentTimeMillis() >= blinkOffTime) {
					flashOff();
				}

			}

		}, 0, 100);
	}


	/**
	 * Same polling loop as dJLight, stepping through the disco values instead.
	 */
	private void discoLight() {
		discoFlash = new ArrayList<DiscoFlashModelClass>();
		discoFlashFunction();
		releaseCamera();
		reConnectCamera();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (isTimeExceeded() || isCallReceived()) {
					releaseCamera();

					return;
				}
				if (System.currentTimeMillis() >= blinkOnTime) {
					try {
						flashOn();
					} catch (Exception e) {
						e.printStackTrace();
					}
					counter++;
					if (counter >= discoFlash.size())
						counter = 0;
					blinkOnTime = System.currentTimeMillis()
							+ discoFlash.get(counter).getNextBlinkingTime();
					blinkOffTime = System.currentTimeMillis()
							+ discoFlash.get(counter).getBlinkingLimit();

				} else if (System.currentTimeMillis() >= blinkOffTime) {
					flashOff();
				}

			}

		}, 0, 100);
	}

	/**
	 * Same polling loop as dJLight; all seven steps are identical, giving an even blink.
	 */
	private void normalLights() {
		normalFlash = new ArrayList<NormalFlashModelClass>();
		normalFlashFunction();
		releaseCamera();
		reConnectCamera();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (isTimeExceeded() || isCallReceived()) {
					releaseCamera();

					return;
				}
				if (System.currentTimeMillis() >= blinkOnTime) {
					try {
						flashOn();
					} catch (Exception e) {
						e.printStackTrace();
					}
					counter++;
					if (counter >= normalFlash.size())
						counter = 0;
					blinkOnTime = System.currentTimeMillis()
							+ normalFlash.get(counter).getNextBlinkingTime();
					blinkOffTime = System.currentTimeMillis()
							+ normalFlash.get(counter).getBlinkingLimit();

				} else if (System.currentTimeMillis() >= blinkOffTime) {
					flashOff();
				}

			}

		}, 0, 100);
	}

	/**
	 * The timer goes first so no new tick picks up the camera. Both fields are nulled, so repeat
	 * calls do nothing and the next flashOn or reConnectCamera opens a fresh camera.
	 */
	private void releaseCamera() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (cam != null) {
			cam.release();
			cam = null;
		}

	}

	private void djFlashFunction() {
		djFlash.add(new DjFlashModelClass(100, 200));
		djFlash.add(new DjFlashModelClass(100, 100));
		djFlash.add(new DjFlashModelClass(100, 100));
		djFlash.add(new DjFlashModelClass(500, 100));
		djFlash.add(new DjFlashModelClass(400, 200));
		djFlash.add(new DjFlashModelClass(100, 200));
		djFlash.add(new DjFlashModelClass(200, 100));
	}

	private void discoFlashFunction() {

		discoFlash.add(new DiscoFlashModelClass(10, 200));
		discoFlash.add(new DiscoFlashModelClass(20, 100));
		discoFlash.add(new DiscoFlashModelClass(10, 100));
		discoFlash.add(new DiscoFlashModelClass(50, 1000));
		discoFlash.add(new DiscoFlashModelClass(40, 200));
		discoFlash.add(new DiscoFlashModelClass(100, 200));
		discoFlash.add(new DiscoFlashModelClass(80, 100));
	}

	private void normalFlashFunction() {

		normalFlash.add(new NormalFlashModelClass(500, 1000));
		normalFlash.add(new NormalFlashModelClass(500, 1000));
		normalFlash.add(new NormalFlashModelClass(500, 1000));
		normalFlash.add(new NormalFlashModelClass(500, 1000));
		normalFlash.add(new NormalFlashModelClass(500, 1000));
		normalFlash.add(new NormalFlashModelClass(500, 1000));
		normalFlash.add(new NormalFlashModelClass(500, 1000));
	}

	@SuppressLint("NewApi")
	private void flashOn() {
		// Devices whose manufacturer contains "motorola1" use DroidLED and never touch the camera
		// field.
		if (this.manuName.contains("motorola1"))
			try {

				new HomePage().new DroidLED().enable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else {

			try {

				// An open failure is swallowed, leaving cam null, so this step lights nothing and
				// the next on-step tries again.
				if (cam == null) {
					cam = Camera.open();
				}

			} catch (Exception e) {

			}

			if (cam != null) {
				final Camera.Parameters p = cam.getParameters();
				final List<String> flashmode = p.getSupportedFlashModes();
				// A camera without flash modes cannot blink, so the step ends here.
				if (flashmode == null)
					return;
				// While count is 0, the mode is first reset to off on the same Parameters object,
				// which the torch check below then reads.
				if (count == 0) {
					try {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						cam.setParameters(p);
					} catch (Exception ex) {
					}
				}
				try {
					final String flashMode = p.getFlashMode();
					// Already in torch mode means the flash is lit, so nothing more is needed.
					if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode))
						return;

					if (flashmode.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						cam.setParameters(p);

						try {
							// The preview runs on an offscreen SurfaceTexture that is created once
							// and reused. On KitKat and up the torch path starts it here.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								if (mPreviewTexture == null)
									mPreviewTexture = new SurfaceTexture(0);
								cam.setPreviewTexture(mPreviewTexture);
								cam.startPreview();
							}
						} catch (Exception e) {

							e.printStackTrace();
						}

					} else {
						// Without torch support, the code falls back to FLASH_MODE_ON with a
						// running preview, from Honeycomb up.
						p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						cam.setParameters(p);
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								if (mPreviewTexture == null)
									mPreviewTexture = new SurfaceTexture(0);
								cam.setPreviewTexture(mPreviewTexture);
								cam.startPreview();
							}

						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	}

	private void flashOff() {
		if (this.manuName.contains("motorola1"))
			try {
				new HomePage().new DroidLED().enable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else

			try {
				if (cam != null) {
					// Resets count so the next flashOn again starts from a forced off mode.
					count = 0;
					Camera.Parameters p = cam.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					cam.setParameters(p);
					// Stops the preview started in flashOn, so each on-step begins a fresh
					// preview.
					cam.stopPreview();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * Cancels any earlier timer and opens the camera if none is held. Failures are swallowed with
	 * cam left null, and flashOn retries the open on each on-step.
	 */
	private void reConnectCamera() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (cam == null)
				cam = Camera.open();
		} catch (Exception e) {

		}
	}

}
