/*
 * Main screen of a flash-alert app: it starts SmsServiceClass, fills in default call and SMS blink
 * settings in SharedPref, and lets the user turn alerts on or off and play one of three test blink
 * patterns on the camera flash. Each pattern button builds a list of timings, reopens the camera
 * through reConnectCamera, and schedules a Timer task that calls flashOn and flashOff as
 * blinkOnTime and blinkOffTime pass. The three patterns share cam, timer, counter and the blink
 * times. releaseCamera cancels that timer and frees the camera on pause, on destroy, when a mode
 * is pressed again and before each new pattern.
 */
package com.norvetra.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.flash.alert.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomePage extends Activity{
	ToggleButton flashOnOff;
	SharedPref appSharer;
	int count1 = 0;
	/**
	 * Starts at -1 so the first tick's increment selects index 0; it is shared by all three modes
	 * and is not reset when a mode starts.
	 */
	int counter = -1;
	/**
	 * Zero makes the first timer tick, at delay 0, turn the flash on at once, because the current
	 * time is always at least 0.
	 */
	long blinkOnTime = 0;
	long blinkOffTime = 0;
	private Camera cam;
	/** One offscreen texture for every blink's preview, made on the first one. */
	private SurfaceTexture st;
	private Button share_btn, setting_btn, help_btn;
	private Timer timer;
	ArrayList<DjFlashModelClass> djFlash;
	ArrayList<DiscoFlashModelClass> discoFlash;
	ArrayList<NormalFlashModelClass> normalFlash;
	ImageView dj_button,disco_button,normal_button,lightImage;
	/**
	 * Says which pattern is running: a start press sets its own flag and clears the other two, so
	 * a second press on the same button takes its stop branch.
	 */
	boolean dj  = false,disc = false,nor = false;
	/**
	 * Lowercased once at construction, so the manufacturer test in flashOn and flashOff ignores
	 * case.
	 */
	String manuName = Build.MANUFACTURER.toLowerCase();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		new Splash_Call_Activity().showSlider(HomePage.this);
		appSharer = new SharedPref(HomePage.this);
		flashOnOff = findViewById(R.id.FlashControl);
		share_btn=findViewById(R.id.btn_share);
		setting_btn=findViewById(R.id.btn_setting);	
		help_btn=findViewById(R.id.btn_help);
		dj_button = findViewById(R.id.btn_djLight);
		disco_button = findViewById(R.id.btn_discoLight);
		normal_button = findViewById(R.id.btn_normalLight);
		
        /* Start this service for sms and incoming call operations */
		Intent intent = new Intent(HomePage.this, SmsServiceClass.class);
		startService(intent);
		
		// A stored 0 counts as never set, so the first start also activates the alerts and
		// gets a 30000 ms limit and position 1.
		if(appSharer.getBlinkTimeLimitCall() == 0){
			appSharer.setFlashActivation(true);
			appSharer.setBlinkTimeLimitCall(30000);
			appSharer.setBlinkDurationCallPosition(1);
		}
		
		// A style of 0 also counts as unset and becomes 1, the same rule used for the SMS style
		// below.
		int blinkCallStyleValue = appSharer.getCallStyle();
		if(blinkCallStyleValue == 0)
			appSharer.setCallStyle(1);
		
		if(appSharer.getBlinkTimeLimitForSms() == 0){
			appSharer.setBlinkTimeLimitForSms(30000);
			appSharer.setBlinkDurationSmsPosition(1);
		}
		
		int blinkSmsStyleValue = appSharer.getSmsStyle();
		if(blinkSmsStyleValue == 0){
			appSharer.setSmsStyle(1);
		}
		
		/* FlashLight OnOff */
		flashOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				// Activation applies the same defaults as onCreate, so limits or styles that were
				// cleared since then are refilled whenever alerts are turned on.
				if(isChecked)
				{		
					appSharer.setFlashActivation(true);
					flashOnOff.setBackgroundResource(R.drawable.power_on);
					Toast.makeText(HomePage.this, "Flash is Activated", Toast.LENGTH_SHORT).show();
					
					if(appSharer.getBlinkTimeLimitCall() == 0)
					{
						appSharer.setBlinkTimeLimitCall(30000);
						appSharer.setBlinkDurationCallPosition(1);
					}
					
					int blinkCallStyleValue = appSharer.getCallStyle();
					if(blinkCallStyleValue == 0)
						appSharer.setCallStyle(1);
					
					if(appSharer.getBlinkTimeLimitForSms() == 0)
					{
						appSharer.setBlinkTimeLimitForSms(30000);
						appSharer.setBlinkDurationSmsPosition(1);
					}
					
					int blinkSmsStyleValue = appSharer.getSmsStyle();
					if(blinkSmsStyleValue == 0)
					{
						appSharer.setSmsStyle(1);
					}
				}
				else
				{
					appSharer.setFlashActivation(false);
					flashOnOff.setBackgroundResource(R.drawable.power_off);
					Toast.makeText(HomePage.this, "Flash is Deactivated", Toast.LENGTH_SHORT).show();
				}
			}
		});
				
		/* Setting page and help page  */
		setting_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 Intent i = new Intent(HomePage.this,SettingPage.class);
				 startActivity(i);
			}});
		help_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomePage.this,PrivacyActivity.class);
				 startActivity(i);
			}   });
		share_btn.setOnClickListener(new View.OnClickListener(){
		
		  @Override 
		  public void onClick(View v) {
			  String url = "https://play.google.com/store/apps/details?id=app.flash.alert";
			  Intent intent = new Intent(Intent.ACTION_SEND); 
			  intent.setType("text/plain");
			  intent.putExtra (android.content.Intent.EXTRA_TEXT, "Hey checkout 'Ultimate Flash Alerts' from here \n"+url); 
			  startActivity(Intent.createChooser(intent, "Select")); 
	}});
		
		
  /* when user press DJ button */
		dj_button.setOnClickListener(new View.OnClickListener() {
			int counter_1 = 0;
			@Override
			public void onClick(View view) {
				// The release-then-reconnect order cancels any other mode's timer and reopens the
				// camera, so only one pattern task drives the flash at a time.
				if(!dj){
					dj = true;
					disc = false;
					nor = false;
					releaseCamera();
					reConnectCamera();
				// The list is rebuilt on every start, so the seven entries from djFlashFunction
				// are never appended twice.
				djFlash = new ArrayList<DjFlashModelClass>();
				djFlashFunction();
				// TimerTask runs on the Timer's own thread, so flash calls happen off the UI
				// thread. Timing is only checked every 100 ms.
				timer = new Timer(); 
		        timer.scheduleAtFixedRate(new TimerTask() 
		        {
		            @Override
		            public void run() 
		            {					          
		                // One tick per 100 ms: at or past blinkOnTime the flash turns on and the
		                // next entry sets both times from now; otherwise, past blinkOffTime, it
		                // turns off.
		                if (System.currentTimeMillis() >= blinkOnTime) 
		                {
		    						flashOn();
		    		      	counter++;
		    		      	// Wrapping at the list size loops the pattern; with seven entries the
		    		      	// index runs 0 to 6 and then back to 0.
		    		      	if(counter>=djFlash.size()) 
		    		      	{
		    	                	counter=0;
		    	                }
		    						blinkOnTime = System.currentTimeMillis()+ djFlash.get(counter).getNextBlinkingTime();
		    						blinkOffTime = System.currentTimeMillis()+ djFlash.get(counter).getBlinkingLimit();
		                } 
		                else if (System.currentTimeMillis() >= blinkOffTime) 
		                {
		    	                	flashOff();
		    	            }
		            }
		        }, 0, 100);
			}
			else if(dj){
				dj = false;
				releaseCamera();
				counter_1 = 0;
			}}
		});
		/* when user press Diso button */
		disco_button.setOnClickListener(new View.OnClickListener() {
			int counter_1 = 0;
			@Override
			public void onClick(View view) {
				if(!disc){
					disc = true;
					dj = false;
					nor = false;
					releaseCamera();
					reConnectCamera();
				discoFlash = new ArrayList<DiscoFlashModelClass>();
				discoFlashFunction();
				// Same tick logic as the DJ mode, with discoFlash as the list and a 100 ms period.
				timer = new Timer(); 
		        timer.scheduleAtFixedRate(new TimerTask()
		        {
		            @Override
		            public void run() 
		            {
		                if (System.currentTimeMillis() >= blinkOnTime) 
		                {
		    						flashOn();
		    	                	counter++;
		    	                	if(counter>=discoFlash.size()) 
		    	                	{
		    	                    	counter=0;
		    	                    }
		    						blinkOnTime = System.currentTimeMillis() + discoFlash.get(counter).getNextBlinkingTime();
		    						blinkOffTime = System.currentTimeMillis() + discoFlash.get(counter).getBlinkingLimit();
		                } 
		                else if (System.currentTimeMillis() >= blinkOffTime) 
		                {
		    	                	flashOff();
		    	            }
		            }
		        }, 0, 100);
			}
			else if(disc){
				disc = false;
				releaseCamera();
				counter_1 = 0;
			}		}
		});
		
		/* when user press Normal button */
		normal_button.setOnClickListener(new View.OnClickListener() {
			int counter_1 = 0;
			@Override
			public void onClick(View v) {
				if(!nor){
					nor = true;
					dj = false;
					disc = false;
					releaseCamera();
					reConnectCamera();
				normalFlash = new ArrayList<NormalFlashModelClass>();
				normalFlashFunction();
				timer = new Timer(); 
		        timer.scheduleAtFixedRate(new TimerTask()
		        {
		            @Override
		            public void run() 
		            {
		                // Traced with an entry of (500, 1000) set at time t: ticks 500 ms apart
		                // reach t+500, which is past blinkOffTime, so the flash goes off; at
		                // t+1000 it comes on again and the next entry is read.
		                if (System.currentTimeMillis() >= blinkOnTime) 
		                {
		    						flashOn();
		    	                	counter++;
		    	                	if(counter>=normalFlash.size()) 
		    	                	{
		    	                    	counter=0;
		    	                    }
		    						blinkOnTime = System.currentTimeMillis() + normalFlash.get(counter).getNextBlinkingTime();
		    						blinkOffTime = System.currentTimeMillis() + normalFlash.get(counter).getBlinkingLimit();
		                } 
		                else if (System.currentTimeMillis() >= blinkOffTime) 
		                {
		    	                	flashOff();
		    	            }
		              }
		         }, 0, 500);
			}
			else if(nor){
				nor = false;
				releaseCamera();
				counter_1 = 0;
			}
			
			}
		});
		
		// The listener is already set, and CompoundButton calls it only when the state changes.
		// Checking the button runs the activation branch, but unchecking a button that is already
		// off does nothing, so the toast is shown here.
		if(appSharer.getFlashActivation() == true){
			flashOnOff.setChecked(true);
		}else{
			flashOnOff.setChecked(false);
			Toast.makeText(HomePage.this, "Flash is Deactivated", Toast.LENGTH_SHORT).show();
		}	
		
		// Opens the camera for a moment to test for flash support, then releases it.
		checkFlashSupporttedOrNot();
		// Until the policy is accepted, the ads start from the dialog's accept button instead of
		// here.
		if(!isPrivacyChecked())
			showPrivacyDialog();
		else
		{
			Ad_Manager.getAdInstance(HomePage.this).start_Ads();
			Ad_Manager.getAdInstance(HomePage.this).loadSelfIntertital(false);
		}
	}
	
	
	
	/**
	 * Warns only when the camera opened and reports no flash modes. If Camera.open failed, cam is
	 * null and no warning is shown.
	 */
	public void checkFlashSupporttedOrNot()
	{
		reConnectCamera();
		    if (cam != null) {
		        Camera.Parameters params = cam.getParameters();
		        if ( params == null ) {
		        		return;
		        }
		        List<String> flashModes = params.getSupportedFlashModes();
		        // Check if camera flash exists
		        if (flashModes == null) {
		        		showWarningMsg(HomePage.this);
		        }
		    }
		    releaseCamera();
	}
	/**
	 * Static so any Context can show it; the dialog cannot be cancelled, and its one button does
	 * nothing but close it.
	 */
	public static void showWarningMsg(Context context)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Note");
		alertDialog.setCancelable(false);
		alertDialog.setMessage("Flash light is not supported on your phone. So blink will not work.");
		
		alertDialog.setButton2("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		alertDialog.show();
		
				
	}
	/**
	 * The timer is cancelled before cam is released and set to null, because the scheduled task
	 * reads cam on every tick. All exceptions are swallowed.
	 */
	protected void releaseCamera() {
	    try {
	        if (timer != null) {
	            timer.cancel();
	            timer = null;
	        }	        
	        if (cam != null)
	        {
	        	cam.release();
		        cam = null;
	        }
			} catch (Exception e) {
			}
	}
	/**
	 * Also cancels any running timer. The camera is opened only when none is held; Camera.open()
	 * opens the first back-facing camera and throws when the camera is busy. That is swallowed and
	 * leaves cam null, so flashOn and flashOff then do nothing.
	 */
	private void reConnectCamera() 
	{
	    try {
	        if (timer != null) 
	        {
	            timer.cancel();
	            timer = null;
	        }	        
	        if (cam == null)
	        {
	        	    cam = Camera.open();
	        }
	    } 
	    catch (Exception e)
	    {
	        
	    }
		    
	}
	
	/**
	 * Replaces the default back action with a dialog: the button with id exit only closes it,
	 * rateus opens the store listing, and exit_cancel finishes the activity.
	 */
	public void onBackPressed()
	{
		 final Dialog dialog = new Dialog(HomePage.this); 
		 dialog.setContentView(R.layout.exitdialog);
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
		 TextView dialogtext = dialog.findViewById(R.id.body);
		 dialogtext.setText("Are you sure you want to exit this application ?");
		 Button exit = dialog.findViewById(R.id.exit);
		 
		 exit.setOnClickListener(new View.OnClickListener() 
		 {	
				@Override
				public void onClick(View v) 
				{
					 dialog.dismiss();
				}
		 });
		 
		Button rate = dialog.findViewById(R.id.rateus);
		rate.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent in = new Intent(Intent.ACTION_VIEW);
				  in.setData(Uri.parse("https://play.google.com/store/apps/details?id=app.flash.alert"));
			      startActivity(in);
			}	
		});
		 Button cancel = dialog.findViewById(R.id.exit_cancel);
		 cancel.setOnClickListener(new View.OnClickListener() 
		 {	
				@Override
				public void onClick(View v) 
				{
					HomePage.this.finish();
					 dialog.dismiss();
				}
		  });
		 dialog.show();	
	}
	
	/**
	 * Runs on the timer thread. When the manufacturer string contains motorola1, DroidLED's
	 * reflective switch is used and the camera path is skipped; a failed DroidLED constructor is
	 * caught and printed.
	 */
	private void flashOn() {
		if(manuName.contains("motorola1")){
			try {
				new DroidLED().enable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
	    if (cam != null)
	    {
	        try 
	        {
	        Camera.Parameters params = cam.getParameters();	        
	        List<String> flashModes = params.getSupportedFlashModes();	        
	        // No flash modes or no current mode means the device cannot light, so parameters are
	        // left alone.
	        if ( flashModes == null)
	        {
	        		return;
	        }
	        	String flashMode = params.getFlashMode();	        
		        if ( flashMode == null )
		        {
		        		return;
		        }
		        // Returning when torch is already set avoids rewriting parameters and restarting
		        // the preview if a tick arrives before flashOff has run.
		        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode))
		        {
		        	return;
		        }
		        // Torch is preferred. Otherwise FLASH_MODE_ON is set, and the preview is started
		        // on the shared texture as well.
		        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) 
		        {
		            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		            cam.setParameters(params);
		            try 
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
						{
							if (st == null)
								st = new SurfaceTexture(0);
							cam.setPreviewTexture(st);
							cam.startPreview();
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
		          
		        } 
		        else
		        {
		            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		            cam.setParameters(params);
		            try 
					{
						// SurfaceTexture and setPreviewTexture exist from API 11, which this check
						// guards; the torch branch above requires API 19.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						{
							if (st == null)
								st = new SurfaceTexture(0);
							cam.setPreviewTexture(st);
							cam.startPreview();
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
		        }
	        } 
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        }
	    }
		}
	}
	/**
	 * Sets the mode to off and stops the preview, so the next flashOn sees a non-torch mode and
	 * lights the flash again.
	 */
	private void flashOff()
	{
		if(manuName.contains("motorola1")){
			try {
				new DroidLED().enable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
		try 
		{
			if (cam != null) 
			{
				Camera.Parameters params = cam.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				cam.setParameters(params);
				cam.stopPreview();
				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		}
	}
	
	
	/**
	 * Appends seven fixed entries in order. djFlash must be a new list first, as the DJ button
	 * ensures; the timer cycles through them by index.
	 */
	private void djFlashFunction() 
	{
		djFlash.add(new DjFlashModelClass(100,200));
		djFlash.add(new DjFlashModelClass(100,100));
		djFlash.add(new DjFlashModelClass(100,100));
		djFlash.add(new DjFlashModelClass(500,100));
		djFlash.add(new DjFlashModelClass(400,200));
		djFlash.add(new DjFlashModelClass(100,200));
		djFlash.add(new DjFlashModelClass(200,100));
			
	}
	
	/**
	 * Seven fixed entries for the disco loop, appended to the fresh discoFlash list that the disco
	 * button creates.
	 */
	private void discoFlashFunction() 
	{
		discoFlash.add(new DiscoFlashModelClass(10,200));
		discoFlash.add(new DiscoFlashModelClass(20,100));
		discoFlash.add(new DiscoFlashModelClass(10,100));
		discoFlash.add(new DiscoFlashModelClass(50,1000));
		discoFlash.add(new DiscoFlashModelClass(40,200));
		discoFlash.add(new DiscoFlashModelClass(100,200));
		discoFlash.add(new DiscoFlashModelClass(80,100));
			
	}
	
	/**
	 * Seven identical (500, 1000) entries, so the normal mode gives an even rhythm: 500 ms on,
	 * then the next flash 1000 ms after the previous one started.
	 */
	private void normalFlashFunction() 
	{
		normalFlash.add(new NormalFlashModelClass(500,1000));
		normalFlash.add(new NormalFlashModelClass(500,1000));
		normalFlash.add(new NormalFlashModelClass(500,1000));
		normalFlash.add(new NormalFlashModelClass(500,1000));
		normalFlash.add(new NormalFlashModelClass(500,1000));
		normalFlash.add(new NormalFlashModelClass(500,1000));
		normalFlash.add(new NormalFlashModelClass(500,1000));
			
	}
	
	/**
	 * Reopens the camera whenever the screen returns, so it is held while visible even with no
	 * pattern running. The privacy dialog's dismiss listener also calls this method directly.
	 */
	@Override
	protected void onResume()
	{
		Ad_Manager.getAdInstance(HomePage.this).isBackground(false);
		Ad_Manager.getAdInstance(HomePage.this).showAds(true);
		Ad_Manager.getAdInstance(HomePage.this).showAdsNow();
		new Splash_Call_Activity().Adcounter(HomePage.this);
		super.onResume();
		try
		{
			if (cam == null) 
			{
				cam = Camera.open();
			}
		}
		catch (Exception e)
		{
			
		}	
	}
	@Override
	protected void onPause() 
	{
		Ad_Manager.getAdInstance(HomePage.this).isBackground(true);
		Ad_Manager.getAdInstance(HomePage.this).showAds(false);
		super.onPause();
		// Cancels the mode timer and frees the camera, and clears the dj, disc and nor flags so the
		// next press starts its mode again.
		releaseCamera();
		dj = disc = nor = false;
	}
	
	/**
	 * The null checks in releaseCamera make this a no-op when onPause has already released
	 * everything.
	 */
	@Override
    protected void onDestroy(){
		Ad_Manager.getAdInstance(HomePage.this).stopAdsNow();
		super.onDestroy();
		releaseCamera();
    }
	
	/**
	 * The dialog cannot be cancelled. It loads the bundled policy page, scrolls 20 px below the
	 * scroll view's top after one second, and on accept starts the ads and stores acceptance.
	 */
	private void showPrivacyDialog() {
		final Dialog dialog = new Dialog(HomePage.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.privacy_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		WebView privacy = dialog.findViewById(R.id.privacyweb);
		privacy.loadUrl("file:///android_asset/privacypolicy.html");
		final ScrollView sv = dialog.findViewById(R.id.privacy_scroll);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sv.smoothScrollTo(0, sv.getTop() + 20);
			}

		}, 1000);

		Button acceptButton = dialog.findViewById(R.id.privacyaccept);
		// The label becomes Back only when acceptance is already stored.
		if (isPrivacyChecked())
			acceptButton.setText("Back");

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Ad_Manager.getAdInstance(HomePage.this).start_Ads();
					Ad_Manager.getAdInstance(HomePage.this).loadSelfIntertital(false);
				setPrivacyChecked();
				dialog.dismiss();
			}
		});

		// Calling onResume on dismiss re-runs the ad calls and reopens the camera if it is not
		// held.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				onResume();
			}
		});

		// Both the down and the up of the back key are consumed, so the dialog is never cancelled
		// by back; only the up opens the exit dialog.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int key,
					KeyEvent arg2) {
				if (key == KeyEvent.KEYCODE_BACK) {
					if (arg2.getAction() == KeyEvent.ACTION_UP)
						onBackPressed();
					return true;
				}
				return false;
			}
		});

		// Full width and 35 percent of the display height; a 2000 px display gives a 700 px
		// dialog.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (getWindowManager().getDefaultDisplay().getHeight()*0.35f);
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}


	/**
	 * Returns the stored flag. When the key is missing it writes false, so the result stays false
	 * until setPrivacyChecked runs.
	 */
	private boolean isPrivacyChecked() {
		boolean bChecked = false;

		String ACCEPTED = "accepted";
		SharedPreferences sp = HomePage.this.getSharedPreferences(
				"privacypolicy", Context.MODE_PRIVATE);
		if (sp.contains(ACCEPTED)) {
			bChecked = sp.getBoolean(ACCEPTED, false);
		} else {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean(ACCEPTED, false);
			edit.commit();
		}
		return bChecked;
	}

	/**
	 * commit writes synchronously, so a following isPrivacyChecked call already sees true.
	 */
	private void setPrivacyChecked() {
		String ACCEPTED = "accepted";
		SharedPreferences sp = HomePage.this.getSharedPreferences(
				"privacypolicy", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(ACCEPTED, true);
		edit.commit();

	}
	
	/**
	 * Reaches the hidden hardware service through reflection:
	 * ServiceManager.getService("hardware") is wrapped by IHardwareService.Stub.asInterface, and
	 * the two flashlight methods are looked up on that proxy.
	 */
	public class DroidLED {

        private Object svc = null;
        private Method getFlashlightEnabled = null;
        private Method setFlashlightEnabled = null;

        /**
         * C'tor
         * @throws Exception when LED cannot be supported by the device.
         */
        public DroidLED() throws Exception {
            super();

            try {
                Class<?> sm = Class.forName("android.os.ServiceManager");
                Method getService = sm.getMethod("getService", String.class);
                    Object hwBinder = getService.invoke(null, "hardware");

                    Class<?> hwsstub = Class.forName("android.os.IHardwareService$Stub");
                    Method asInterface = hwsstub.getMethod("asInterface", IBinder.class);
                    svc = asInterface.invoke(null, hwBinder);

                    Class proxy = svc.getClass();
                    getFlashlightEnabled = proxy.getMethod("getFlashlightEnabled");
                    setFlashlightEnabled = proxy.getMethod("setFlashlightEnabled", boolean.class);
            } catch (Exception e) {
                    // Every lookup failure becomes this one exception, and
                    // flashOn/flashOff catch it.
                    throw new Exception("LED could not be initialized");
            }
        }

        /**
         * Checks if LED is enabled or not
         * @return is LED enabled or not
         */
        public boolean isEnabled() {
            boolean b = false;

            try {
                // The returned object is compared with a boxed true; any invocation failure leaves
                // the result false.
                b = getFlashlightEnabled.invoke(svc).equals(true);
            } catch (Exception e) {
            }

            return b;
        }

        /**
         * Enables/disables LED.
         * @param tf desired state
         */
        public void enable(boolean tf) {
            try {
                // A failed call is ignored, so the caller cannot tell whether the LED changed.
                setFlashlightEnabled.invoke(svc, tf);
              
            } catch (Exception e) {
            }
        }

	}
}
