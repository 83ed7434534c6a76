/*
 * Keeps an SMS content observer and a battery receiver registered from onCreate until onDestroy.
 * The battery receiver stores the level in SharedPref; on each SMS provider change the observer
 * reads that level, records the newest message id and the change time, and sends BLINK_ON to
 * SmsReceiver when the user's settings allow it. It also stores the total message count each time.
 * SharedPref is the only state shared with SmsReceiver, which reads the id, start time and
 * settings back.
 */
package com.norvetra.alert;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

public class SmsServiceClass extends Service {

    SmsObserver anSmsObserver = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerSms();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering instead of waiting for the next change.
        registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterSms();
        unregisterReceiver(myBatteryReceiver);
    }


    /**
     * Function to Register our SMS observer
     **/
    private void registerSms() {

        // Guarded so a second call never registers a second observer.
        if (anSmsObserver == null) {
            // The Handler belongs to the thread running onCreate, the main thread, so onChange and
            // its provider queries run there.
            anSmsObserver = new SmsObserver(new Handler(), this);
            ContentResolver contentResolver = getContentResolver();
            // true includes descendant URIs, so a change to any single message, such as being
            // marked read, also triggers onChange.
            contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, anSmsObserver);
        }
    }


    /**
     * Function to UnRegister our SMS observer
     **/
    private void unRegisterSms() {

        if (anSmsObserver != null) {
            getContentResolver().unregisterContentObserver(anSmsObserver);
            anSmsObserver = null;
        }
    }


    /**
     * Receiver storing the current battery level
     **/
    private BroadcastReceiver myBatteryReceiver = new BroadcastReceiver() {
        //Capture Battery Changed Event Data
        @Override
        public void onReceive(final Context ctxt, final Intent intent) {

            SharedPref appSharedPref = new SharedPref(ctxt);
            // Stores the raw EXTRA_LEVEL without scaling by EXTRA_SCALE; a missing extra gives 0,
            // which the observer treats as below 20.
            int bLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            
            appSharedPref.setBatteryLevel(bLevel);

        }

    };


    public static class SmsObserver extends ContentObserver {
        long startsTime = 0;
        private Context context;
        SharedPref appSharer;

        public SmsObserver(Handler handler, Context ctx) {
            super(handler);
            context = ctx;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }


        /**
         * Change Event on every change of the SMS content
         **/
        @Override
        public void onChange(boolean selfChange) {

            // Must be set before getSMSId, which writes the start time through it.
            appSharer = new SharedPref(context);
            String MessageId = getSMSId();
            appSharer.setSmsID(MessageId);

            // Below 20 the low-battery setting must also be on: at level 15 with low-battery
            // blinking off nothing is sent, while at 50 only flash activation and SMS blinking are
            // needed.
            if (appSharer.getBatteryLevel() < 20) {

                if (appSharer.getFlashActivation() && appSharer.getBlinkOnLowBattery() && appSharer.getBlinkOnSms()) {
                    Intent intent1 = new Intent(context, SmsReceiver.class);
                    intent1.setAction("BLINK_ON");
                    context.sendBroadcast(intent1);
                }

            } else if (appSharer.getFlashActivation() && appSharer.getBlinkOnSms()) {

                Intent intent1 = new Intent(context, SmsReceiver.class);
                intent1.setAction("BLINK_ON");
                context.sendBroadcast(intent1);
            }

            appSharer.setSmsCount(getSmsCountNumber());

            super.onChange(selfChange);
        }


        /**
         * Function to get SMS COUNT number value on each message received
         **/
        public int getSmsCountNumber() {
            Uri mSmsinboxQueryUri = Uri.parse("content://sms/");
            Cursor cursor1 = context.getContentResolver().query(mSmsinboxQueryUri, null, null, null, null);
            int total = 0;

            if (cursor1 != null) {
                total = cursor1.getCount();
                cursor1.close();
            }
            return total;
        }


        /**
         * Function to get SMS ID & store the timings when new sms received
         **/
        public String getSMSId() {

            // Stored on every change, so any provider change, not only a new message, restarts
            // SmsReceiver's time limit.
            startsTime = System.currentTimeMillis();
            appSharer.setSmsStartTimeDuration(startsTime);

            String id = "";

            // No sort order is given, so the id comes from the first row in the provider's default
            // order; it stays "" when there are no rows or no _id column.
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_id");
                    if (index != -1)
                        id = cursor.getString(index);
                }

                cursor.close();
            }

            return id;

        }


    }

}
