/*
 * Shows the help layout and ties the shared Ad_Manager to this screen's lifecycle: ads are enabled
 * and shown on resume, and disabled with the background flag set on pause.
 */
package com.norvetra.alert;

import android.app.Activity;
import android.os.Bundle;

import app.flash.alert.R;

public class HelpPage extends Activity {
	
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_help);

			// Throwaway Splash_Call_Activity instances are created only to call showSlider and
			// Adcounter with this activity.
			new Splash_Call_Activity().showSlider(HelpPage.this);
			new Splash_Call_Activity().Adcounter(HelpPage.this);
		}
		
		
		@Override
		public void onResume() {
		
			Ad_Manager.getAdInstance(HelpPage.this).isBackground(false);
			Ad_Manager.getAdInstance(HelpPage.this).showAds(true);
			Ad_Manager.getAdInstance(HelpPage.this).showAdsNow();
			super.onResume();

		}
		
		@Override
		protected void onPause() {
			Ad_Manager.getAdInstance(HelpPage.this).isBackground(true);
			Ad_Manager.getAdInstance(HelpPage.this).showAds(false);
			super.onPause();

		}


	}
