/*
 * A settings screen for flash alerts. The user turns alerts for calls, SMS and low battery on or
 * off and picks a flash duration and a flash style separately for calls and for SMS. Every widget
 * writes to SharedPref as soon as it changes, so there is no separate save step. onResume reads
 * the stored values back into the toggles and spinners. onResume and onPause also tell Ad_Manager
 * whether the screen is in front.
 */
package com.norvetra.alert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.ToggleButton;

import app.flash.alert.R;

public class SettingPage extends Activity {
    /**
     * Two spinners choose a duration from flashLimit and two choose a style from flashType; call
     * and SMS settings are kept under separate keys, so they never affect each other.
     */
    Spinner callBlinkingLimit, smsBlinkingLimit, callBlinkingStyle,
            smsBlinkingStyle;
    /**
     * Each toggle stores its state and also swaps its own background drawable to show on or off.
     */
    ToggleButton callbtn, smsbtn, batterybtn;
    /**
     * Created in onCreate and used by every listener and by onResume, so it must exist before any
     * of those run.
     */
    SharedPref appSharer;

    /**
     * Six labels. The index of a label is the spinner position and also the index stored in
     * preferences. The millisecond values in the duration listeners follow this same order, so
     * index 0 gives 30000 ms and index 5 gives 300000 ms; reordering this array without changing
     * the switches would store the wrong duration.
     */
    String[] flashLimit = new String[]{"30 sec", "1 min", "2 min", "3 min",
            "4 min", "5 min"};
    /**
     * Only the index 0 to 2 is stored, never the text, so reordering these labels changes what
     * previously stored style values mean.
     */
    String[] flashType = new String[]{"Dynamic Flash", "Disco Flash",
            "Normal Flash"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise the lookups return
        // null.
        setContentView(R.layout.activity_setting);

        // A fresh SharedPref over the same preference file name, so it reads and writes the same
        // values as any other SharedPref instance.
        appSharer = new SharedPref(this);

        // ********** sliding animation ***********
        new Splash_Call_Activity().showSlider(this);

        // These views are found here and used later, when onResume restores their state.
        callbtn = findViewById(R.id.tb_for_call);
        smsbtn = findViewById(R.id.tb_for_sms);
        batterybtn = findViewById(R.id.tb_for_battery);

        callBlinkingLimit = findViewById(R.id.spinner_callBlinkLimit);
        callBlinkingStyle = findViewById(R.id.spinner_callBlinkStyle);
        smsBlinkingLimit = findViewById(R.id.spinner_smsBlinkLimit);
        smsBlinkingStyle = findViewById(R.id.spinner_smsBlinkStyle);

        // Each spinner gets its own adapter, two over flashLimit and two over flashType; the
        // closed spinner uses myspinnertv while the open list uses the platform dropdown row.
        ArrayAdapter<?> adapter = new ArrayAdapter<Object>(this,
                R.layout.myspinnertv, flashLimit);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<?> adapter2 = new ArrayAdapter<Object>(this,
                R.layout.myspinnertv, flashType);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<?> adapter3 = new ArrayAdapter<Object>(this,
                R.layout.myspinnertv, flashLimit);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<?> adapter4 = new ArrayAdapter<Object>(this,
                R.layout.myspinnertv, flashType);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        callBlinkingLimit.setAdapter(adapter);
        callBlinkingStyle.setAdapter(adapter2);
        smsBlinkingLimit.setAdapter(adapter3);
        smsBlinkingStyle.setAdapter(adapter4);

        // Maps the chosen duration position to milliseconds and stores both. For example, position
        // 3 gives 3 * 60 * 1000 = 180000 ms, stored with setBlinkTimeLimitCall, and position 3 is
        // stored with setBlinkDurationCallPosition.
        callBlinkingLimit
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        // Stays 0 and nothing is stored if the position is outside 0 to 5; with
                        // six adapter entries every real position has a case.
                        long flashDurationInMsec = 0;
                        switch (pos) {
                            case 0:
                                flashDurationInMsec = 30 * 1000;
                                appSharer
                                        .setBlinkTimeLimitCall(flashDurationInMsec);
                                // The position is stored separately so that onResume can restore
                                // the spinner directly, without converting milliseconds back to an
                                // index.
                                appSharer.setBlinkDurationCallPosition(pos);
                                break;
                            case 1:
                                flashDurationInMsec = 60 * 1000;
                                appSharer
                                        .setBlinkTimeLimitCall(flashDurationInMsec);
                                appSharer.setBlinkDurationCallPosition(pos);
                                break;
                            case 2:
                                flashDurationInMsec = 2 * 60 * 1000;
                                appSharer
                                        .setBlinkTimeLimitCall(flashDurationInMsec);
                                appSharer.setBlinkDurationCallPosition(pos);
                                break;
                            case 3:
                                flashDurationInMsec = 3 * 60 * 1000;
                                appSharer
                                        .setBlinkTimeLimitCall(flashDurationInMsec);
                                appSharer.setBlinkDurationCallPosition(pos);
                                break;
                            case 4:
                                flashDurationInMsec = 4 * 60 * 1000;
                                appSharer
                                        .setBlinkTimeLimitCall(flashDurationInMsec);
                                appSharer.setBlinkDurationCallPosition(pos);
                                break;
                            case 5:
                                flashDurationInMsec = 5 * 60 * 1000;
                                appSharer
                                        .setBlinkTimeLimitCall(flashDurationInMsec);
                                appSharer.setBlinkDurationCallPosition(pos);
                                break;
                        }
                    }

                    // Nothing is cleared when the selection becomes empty, so the previously
                    // stored duration stays in effect.
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Every case stores the raw position as the call flash style, so the stored value is
        // always an index into flashType.
        callBlinkingStyle
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        switch (position) {
                            case 0:
                                appSharer.setCallStyle(position);
                                break;
                            case 1:
                                appSharer.setCallStyle(position);
                                break;
                            case 2:
                                appSharer.setCallStyle(position);
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Same position-to-milliseconds mapping as the call duration, but written to the SMS keys.
        // For example, position 1 stores 60000 ms and position 1.
        smsBlinkingLimit.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                long flashDurationInMsecOfSms = 0;
                switch (position) {
                    case 0:
                        flashDurationInMsecOfSms = 30 * 1000;
                        appSharer
                                .setBlinkTimeLimitForSms(flashDurationInMsecOfSms);
                        appSharer.setBlinkDurationSmsPosition(position);
                        break;
                    case 1:
                        flashDurationInMsecOfSms = 60 * 1000;
                        appSharer
                                .setBlinkTimeLimitForSms(flashDurationInMsecOfSms);
                        appSharer.setBlinkDurationSmsPosition(position);
                        break;
                    case 2:
                        flashDurationInMsecOfSms = 2 * 60 * 1000;
                        appSharer
                                .setBlinkTimeLimitForSms(flashDurationInMsecOfSms);
                        appSharer.setBlinkDurationSmsPosition(position);
                        break;
                    case 3:
                        flashDurationInMsecOfSms = 3 * 60 * 1000;
                        appSharer
                                .setBlinkTimeLimitForSms(flashDurationInMsecOfSms);
                        appSharer.setBlinkDurationSmsPosition(position);
                        break;
                    case 4:
                        flashDurationInMsecOfSms = 4 * 60 * 1000;
                        appSharer
                                .setBlinkTimeLimitForSms(flashDurationInMsecOfSms);
                        appSharer.setBlinkDurationSmsPosition(position);
                        break;
                    case 5:
                        flashDurationInMsecOfSms = 5 * 60 * 1000;
                        appSharer
                                .setBlinkTimeLimitForSms(flashDurationInMsecOfSms);
                        appSharer.setBlinkDurationSmsPosition(position);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Stores the SMS flash style as an index into flashType, in the same way as the call
        // style.
        smsBlinkingStyle.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                switch (position) {
                    case 0:
                        appSharer.setSmsStyle(position);
                        break;
                    case 1:
                        appSharer.setSmsStyle(position);
                        break;
                    case 2:
                        appSharer.setSmsStyle(position);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Writes the call alert flag and updates the button background so the look always matches
        // the stored value.
        callbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appSharer.setBlinkOnCALL(true);
                    callbtn.setBackgroundResource(R.drawable.on_button);
                } else {
                    appSharer.setBlinkOnCALL(false);
                    callbtn.setBackgroundResource(R.drawable.off_button);
                }
            }

        });

        // The same pattern for the SMS alert flag.
        smsbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton smsbutton,
                                         boolean isChecked) {
                if (isChecked) {
                    appSharer.setBlinkOnSms(true);
                    smsbtn.setBackgroundResource(R.drawable.on_button);
                } else {
                    appSharer.setBlinkOnSms(false);
                    smsbtn.setBackgroundResource(R.drawable.off_button);
                }
            }

        });

        // The same pattern for the low-battery alert flag.
        batterybtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    appSharer.setBlinkOnLowBattery(true);
                    batterybtn.setBackgroundResource(R.drawable.on_button);
                } else {
                    appSharer.setBlinkOnLowBattery(false);
                    batterybtn.setBackgroundResource(R.drawable.off_button);
                }

            }
        });
        // ************* AD counter *******
        new Splash_Call_Activity().Adcounter(SettingPage.this);
    }

    /**
     * Marks the screen as in the foreground for Ad_Manager, then loads every stored setting back
     * into the widgets.
     */
    @Override
    protected void onResume() {

        Ad_Manager.getAdInstance(SettingPage.this).isBackground(false);
        Ad_Manager.getAdInstance(SettingPage.this).showAds(true);
        Ad_Manager.getAdInstance(this).showAdsNow();
        super.onResume();
        // setChecked fires the listener only when the checked state actually changes, so the
        // background drawable is updated only then; the listener then writes back the value just
        // read.
        callbtn.setChecked(appSharer.getBlinkOnCALL());
        smsbtn.setChecked(appSharer.getBlinkOnSms());
        batterybtn.setChecked(appSharer.getBlinkOnLowBattery());
        // On first run the stored positions and styles read as 0, so the spinners show "30 sec"
        // and "Dynamic Flash". Any onItemSelected callback this triggers stores the same position
        // it just read.
        callBlinkingLimit.setSelection(appSharer
                .getBlinkDurationCallPosition());
        smsBlinkingLimit
                .setSelection(appSharer.getBlinkDurationSmsPosition());
        callBlinkingStyle.setSelection(appSharer.getCallStyle());
        smsBlinkingStyle.setSelection(appSharer.getSmsStyle());
    }

    @Override
    protected void onPause() {
        // Marks the screen as in the background and turns ads off before the activity pauses.
        Ad_Manager.getAdInstance(SettingPage.this).isBackground(true);
        Ad_Manager.getAdInstance(SettingPage.this).showAds(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
