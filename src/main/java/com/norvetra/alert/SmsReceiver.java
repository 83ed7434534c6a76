/*
 * Blinks the camera flash in a timed pattern after an SMS arrives, until the message is read or a
 * configured time limit passes. onReceive loads the limit, start time and style from SharedPref
 * only for the BLINK_ON action, then startBlinking picks one of three pattern lists. Each style
 * method fills its list, releases any camera and timer left in the shared static fields, opens the
 * camera and starts a 100 ms fixed-rate Timer. Each tick either releases everything, turns the
 * flash on and schedules the next on and off times from the current list entry, or turns it off.
 * The timer thread reads and writes the instance fields, so they carry state from one tick to the
 * next.
 */
package com.norvetra.alert;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmsReceiver extends BroadcastReceiver {


    private static final String TAG = "SmsBlinkReceiver";
    /**
     * Set in onReceive; isSMSRead uses it later, from the timer thread, to query the SMS provider.
     */
    Context mContext;

    Intent i;
    /**
     * Static, so every receiver instance shares one Camera and one Timer, and releaseCamera in a
     * newer instance stops the blinking of an older one before it takes over.
     */
    private static Camera cam;
    private static Timer timer;
    /** One offscreen texture for every on-step's preview, made on the first one. */
    private SurfaceTexture st;
    int blinkSmsStyleValue;
    /**
     * Index into the active pattern list; it starts at -1 so the first on-step advances it to
     * entry 0.
     */
    int counter = -1;
    /**
     * Wall-clock times in milliseconds; both start at 0, so the first tick that passes the stop
     * check turns the flash on at once.
     */
    long blinkOnTime = 0, blinkOffTime = 0;
    ArrayList<NormalFlashModelClass> normalFlash;
    ArrayList<DiscoFlashModelClass> discoFlash;
    ArrayList<DjFlashModelClass> djFlash;
    SharedPref appSharer;
    /**
     * Millisecond timestamp stored by the observer's getSMSId on each SMS change; isTimeExceeded
     * measures from it.
     */
    long smsStartTime;
    long blinkingTime;
    /**
     * Lowercased once per instance; flashOn and flashOff check it to choose between the DroidLED
     * path and the Camera API.
     */
    String manuName = Build.MANUFACTURER.toLowerCase();
    /**
     * Refreshed from SharedPref on every tick, so a newer SMS recorded by the observer replaces
     * the one whose read state is checked.
     */
    String SMSId;


    /**
     * Function calls on Intent Receives
     **/
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Log.i(TAG, "2 Intent recieved: " + intent.getAction());


        appSharer = new SharedPref(mContext);

        // Any other action does nothing; the limit, style and start time are reloaded on every
        // BLINK_ON, so each new SMS counts from its own start time.
        if (intent.getAction().equals("BLINK_ON")) {

            blinkingTime = appSharer.getBlinkTimeLimitForSms();
            blinkSmsStyleValue = appSharer.getSmsStyle();
            smsStartTime = appSharer.getSmsStartTimeDuration();


            startBlinking();
        }
    }

    /**
     * Function to compute the difference of current system time and sms start time
     **/
    public boolean isTimeExceeded() {

        long now = System.currentTimeMillis();
        // Example: start 10000 and limit 30000; at 39999 the difference 29999 is below the limit
        // and blinking goes on, at 40000 it equals it and the method returns true. A limit of 0 or
        // less stops blinking on the first tick.
        long value = now - smsStartTime;

        return (value >= blinkingTime);
    }


    /**
     * Function to check either the sms is Read or Not
     **/
    public boolean isSMSRead(String id) {

        String isRead = "0";

        // Looks up one message by appending its id to the SMS content URI; the read column is
        // fetched as a string.
        Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(Uri.parse("content://sms/"), id), null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("read");
                if (index != -1)
                    isRead = cursor.getString(index);
            }

            cursor.close();
        }

        // True only for a read value of "1"; a null cursor, no matching row, a missing column or a
        // null value all count as unread, so blinking then goes on until the time limit.
        return isRead != null && isRead.equals("1");
    }


    /**
     * Controller Function to start blinking
     **/
    public void startBlinking() {

        // The style is SettingPage's row: 0 Dynamic (DJ), 1 Disco, 2 Normal. Any other value
        // starts no timer and opens no camera.
        if (blinkSmsStyleValue == 0)
            dJLight();

        else if (blinkSmsStyleValue == 1)
            discoLight();

        else if (blinkSmsStyleValue == 2)
            normalLights();

    }

    /**
     * DJ Light blinking style
     **/
    private void dJLight() {

        // A fresh list on each call, so the pattern is never appended twice.
        djFlash = new ArrayList<>();
        djFlashFunction();

        // releaseCamera cancels the static timer and frees any camera still held, then
        // reConnectCamera opens it again, so exactly one timer drives a freshly opened camera.
        releaseCamera();
        reConnectCamera();

        timer = new Timer();

        // The task runs on the Timer's own background thread, at once and then every 100 ms, so on
        // and off times take effect only at the next tick, about 100 ms apart at most.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                SMSId = appSharer.getSmsID();

                // The stop check runs first on every tick; releaseCamera cancels this same timer
                // from inside its own task, which lets the current run finish and stops all later
                // ones.
                if (isTimeExceeded() || isSMSRead(SMSId))
                    releaseCamera();

                else if (System.currentTimeMillis() >= blinkOnTime) {

                    try {
                        flashOn();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    counter++;

                    // Wraps back to entry 0 after the last entry, so the pattern repeats until the
                    // stop check fires.
                    if (counter >= djFlash.size()) counter = 0;

                    // Both times count from this on-step. The off branch is reached only while now
                    // is before blinkOnTime: with a next-blink time of 300 and a limit of 100, a
                    // flash lit at t=0 goes off at the first tick at or after 100, flashOff
                    // repeats each tick, and it lights again at the first tick at or after 300.
                    blinkOnTime = (System.currentTimeMillis() + djFlash.get(counter).getNextBlinkingTime());
                    blinkOffTime = (System.currentTimeMillis() + djFlash.get(counter).getBlinkingLimit());

                } else if (System.currentTimeMillis() >= blinkOffTime)
                    flashOff();


            }
        }, 0, 100);
    }

    /**
     * DISCO Light blinking style
     **/
    private void discoLight() {

        // Same setup and tick logic as dJLight, driven by the disco list.
        discoFlash = new ArrayList<>();
        discoFlashFunction();

        releaseCamera();
        reConnectCamera();

        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                SMSId = appSharer.getSmsID();

                // While blinking, this reads SharedPref and queries the SMS provider every 100 ms.
                if (isTimeExceeded() || isSMSRead(SMSId))
                    releaseCamera();

                else if (System.currentTimeMillis() >= blinkOnTime) {

                    try {
                        flashOn();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    counter++;

                    if (counter >= discoFlash.size()) counter = 0;

                    blinkOnTime = (System.currentTimeMillis() + discoFlash.get(counter).getNextBlinkingTime());
                    blinkOffTime = (System.currentTimeMillis() + discoFlash.get(counter).getBlinkingLimit());

                } else if (System.currentTimeMillis() >= blinkOffTime)
                    flashOff();


            }
        }, 0, 100);

    }

    /**
     * Normal Light blinking style
     **/
    private void normalLights() {


        // Same setup and tick logic as dJLight, driven by the normal list.
        normalFlash = new ArrayList<>();
        normalFlashFunction();

        releaseCamera();
        reConnectCamera();

        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                SMSId = appSharer.getSmsID();

                if (isTimeExceeded() || isSMSRead(SMSId))
                    releaseCamera();

                else if (System.currentTimeMillis() >= blinkOnTime) {

                    try {
                        flashOn();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    counter++;

                    if (counter >= normalFlash.size()) counter = 0;

                    blinkOnTime = (System.currentTimeMillis() + normalFlash.get(counter).getNextBlinkingTime());
                    blinkOffTime = (System.currentTimeMillis() + normalFlash.get(counter).getBlinkingLimit());

                } else if (System.currentTimeMillis() >= blinkOffTime)
                    flashOff();

            }
        }, 0, 100);

    }


    /**
     * Turning ON flash light
     **/
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void flashOn() {
        // When the manufacturer string matches, the Camera fields are not touched, so a null cam
        // doesn't matter on this path.
        if (manuName.contains("motorola1")) {

            try {
                new HomePage().new DroidLED().enable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Null when Camera.open failed or after releaseCamera; the tick then lights nothing
            // but still advances the pattern.
            if (cam == null)

                return;


            Camera.Parameters params = cam.getParameters();
            List<String> flashModes = params.getSupportedFlashModes();

            // A null list means the camera reports no flash modes, so there is nothing to light.
            if (flashModes == null) {
                return;
            }

            String flashMode;

            try {
                flashMode = params.getFlashMode();
                if (null == flashMode) {
                    return;
                }

                // Skipped when torch is already set; flashOff resets the mode to off, so this runs
                // once per on/off cycle, and two on-steps with no off-step between them leave the
                // torch lit.
                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    // Turn on the flash
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                        cam.setParameters(params);
                        try {

                            // The preview runs on the receiver's offscreen texture. flashOff stops
                            // it, so it restarts on every on/off cycle.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                if (st == null)
                                    st = new SurfaceTexture(0);
                                cam.setPreviewTexture(st);
                                cam.startPreview();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Start the camera and turn on the flash
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);

                        // Fallback when torch isn't offered; here the preview start is gated on
                        // Honeycomb instead of KitKat.
                        cam.setParameters(params);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                if (st == null)
                                    st = new SurfaceTexture(0);
                                cam.setPreviewTexture(st);
                                cam.startPreview();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                // Any exception from the parameter calls is printed and leaves the flash as it
                // was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Turning OFF flash light
     **/
    @SuppressLint("NewApi")
    private void flashOff() {
        if (manuName.contains("motorola1")) {

            try {
                new HomePage().new DroidLED().enable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {

            try {
                if (cam == null)
                    return;

                Camera.Parameters params = cam.getParameters();
                // Resetting the mode before stopPreview is what lets the next flashOn see a
                // non-torch mode and light again.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cam.setParameters(params);
                cam.stopPreview();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DJ light array list content
     **/
    private void djFlashFunction() {

        // Seven entries; each pair goes to the model class, whose getNextBlinkingTime and
        // getBlinkingLimit values the tick reads for that step.
        djFlash.add(new DjFlashModelClass(100, 200));
        djFlash.add(new DjFlashModelClass(100, 100));
        djFlash.add(new DjFlashModelClass(100, 100));
        djFlash.add(new DjFlashModelClass(500, 100));
        djFlash.add(new DjFlashModelClass(400, 200));
        djFlash.add(new DjFlashModelClass(100, 200));
        djFlash.add(new DjFlashModelClass(200, 100));

    }

    /**
     * DISCO light array list content
     **/
    private void discoFlashFunction() {

        // Seven entries read the same way as the DJ list, with smaller first values.
        discoFlash.add(new DiscoFlashModelClass(10, 200));
        discoFlash.add(new DiscoFlashModelClass(20, 100));
        discoFlash.add(new DiscoFlashModelClass(10, 100));
        discoFlash.add(new DiscoFlashModelClass(50, 1000));
        discoFlash.add(new DiscoFlashModelClass(40, 200));
        discoFlash.add(new DiscoFlashModelClass(100, 200));
        discoFlash.add(new DiscoFlashModelClass(80, 100));

    }

    /**
     * Normal light array list content
     **/
    private void normalFlashFunction() {

        // Seven identical entries, so every step of the normal style uses the same timing.
        normalFlash.add(new NormalFlashModelClass(500, 1000));
        normalFlash.add(new NormalFlashModelClass(500, 1000));
        normalFlash.add(new NormalFlashModelClass(500, 1000));
        normalFlash.add(new NormalFlashModelClass(500, 1000));
        normalFlash.add(new NormalFlashModelClass(500, 1000));
        normalFlash.add(new NormalFlashModelClass(500, 1000));
        normalFlash.add(new NormalFlashModelClass(500, 1000));

    }

    /**
     * Releasing timer and camera
     **/
    private void releaseCamera() {

        // Cancelling first stops later ticks from reaching the camera; both fields are static, so
        // this also ends blinking started by another receiver instance.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (cam != null) {
            // Nulling cam makes flashOn and flashOff return early and lets reConnectCamera open it
            // again.
            cam.release();
            cam = null;
        }
    }

    /**
     * Cancelling the timer and opening the camera if it is not open
     **/
    private void reConnectCamera() {

        // A RuntimeException from Camera.open, such as when the camera is busy, is swallowed and
        // leaves cam null; the timer still runs, but every flash call returns early.
        try {

            // Usually already null, since each style method calls releaseCamera first.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (cam == null) {
                // Camera.open with no argument opens the first back-facing camera.
                cam = Camera.open();
            }

        } catch (RuntimeException e) {
        }
    }
}
