/*
 * Shows an HTML page passed in the launching intent, full screen and locked to portrait, and turns
 * touches into link launches. onCreate reads the "url" and "data" extras and renders data in the
 * WebView. It then wires two touch listeners. A press on the page opens url, or defaultAd_ClickUrl
 * when url is absent, through an ACTION_VIEW intent and closes the screen, while any touch on the
 * close button just finishes. Links followed inside the page are handed to ACTION_VIEW by
 * WViewClient instead of loading in place.
 */
package com.norvetra.alert;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.flash.alert.R;

public class PotraitWebViewActivity extends Activity
{
	private WebView web_View;
	private String url = null;
	private String data = null;
	public String defaultAd_ClickUrl = "http://www.adclick.example";

	/**
	 * Only ACTION_DOWN launches the link. Returning true for every event consumes the whole
	 * gesture, so the WebView itself never scrolls or clicks.
	 */
	public View.OnTouchListener touch_Listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				try
				{
					String _url = url;
					if (_url == null)
						_url = defaultAd_ClickUrl;

					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(_url));
					startActivity(intent);
					finish();

					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			return true;

		}
	};
	
	/**
	 * Fires on the first event of any touch, so the screen starts finishing as soon as the button
	 * is pressed, not on release.
	 */
	public View.OnTouchListener closeListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			finish();
			return v.onTouchEvent(event);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window calls come before setContentView, because Android requires window features
		// to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.vertical_layout);
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded and no listener is set, leaving an empty layout.
		if (extras != null) {
			url = extras.getString("url");
			data = extras.getString("data");
			final WebView _wView = findViewById(R.id.webView_intertital);			

			// A null base URL means relative links and resources in data have no origin to resolve
			// against.
			_wView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
			configure_interstitalWebViews(_wView);
			_wView.setOnTouchListener(touch_Listener);
			Button close = findViewById(R.id.closebutton);
			close.setOnTouchListener(closeListener);
			
		}

	}

	private void configure_interstitalWebViews(WebView wViews) {

		final WebSettings web_Settings = wViews.getSettings();
		web_Settings.setSupportZoom(false);
		web_Settings.setJavaScriptEnabled(true);
		web_Settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The client is only installed above KitKat (API 20 and up); on older versions link clicks
		// load inside the WebView.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			wViews.setWebViewClient(new WViewClient());
		wViews.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			wViews.setLayerType(View.LAYER_TYPE_SOFTWARE, null);		
	}	
	private class WViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;

		}
	}
	

}
