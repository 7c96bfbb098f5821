/*
 * Shows a web page in a WebView; the page address comes from the launching intent under
 * INTENT_KEY_URL. onCreate reads the address, looks up the WebView and progress bar, attaches the
 * two clients and then loads the page. Both clients drive the same progressBar field, so the view
 * lookups must come before loading starts. The page client shows the bar when a load begins and
 * hides it when the load ends. Between those two events, the chrome client feeds the bar the load
 * percentage.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tordetec.mobileums.integrate.R;

public class RemoteSetup extends Activity
{
	public final static String INTENT_KEY_URL = "REMOTE_URL";
	
	private WebView webview;
	private ProgressBar progressBar;

	// Url/ IP address 
	private String url = "";
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotesetup);
		
		// Get URL from previous Activity 
		Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	String url = extras.getString(INTENT_KEY_URL);
    	
		Log.i("remote_set", "INTENT_REMOTE_URL : "+url);
		
		if(url == null) {
			finish();
		}
		
		webview = (WebView) findViewById(R.id.WEB_VEIW);
		progressBar = (ProgressBar) findViewById(R.id.WEB_VIEW_PROGRESS);
		
		webview.getSettings().setBuiltInZoomControls(false);
    	webview.setWebChromeClient(new SmartWebViewChromeClient());
    	webview.setWebViewClient(new SmartWebViewClient());
    	// Pages may run scripts and may open windows from script without a user gesture.
    	webview.getSettings().setJavaScriptEnabled(true);
    	webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webview.loadUrl(url);
    }
	
	private class SmartWebViewClient extends WebViewClient 	// Loading start.. and Loading end..
	{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private class SmartWebViewChromeClient extends WebChromeClient	// Set WebView Progress 
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// newProgress runs from 0 to 100, which matches the progress bar's default maximum.
			progressBar.setProgress(newProgress);
		}
	}
}
