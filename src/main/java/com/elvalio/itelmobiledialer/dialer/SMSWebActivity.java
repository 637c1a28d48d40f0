/*
 * Opens a fixed web page in a full-screen WebView with JavaScript, automatic image loading and
 * zoom controls enabled. ProgressChromeClient forwards each progress value to setPageProgress,
 * which fills a ProgressBar scaled 0 to 100, and the bar is hidden when loading reaches 100. Back
 * presses first step back through the page history and only then leave the screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mobiledialer.vivatel_60188.R;

public class SMSWebActivity extends Activity {
	private WebView webView;
	private ProgressBar progressBar;
	private String url ="https://www.facebook.com/example.page";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sms_web_view);
		progressBar=findViewById(R.id.progressBar);
		// Matches the 0–100 scale that WebChromeClient reports, so a progress value is used
		// directly as the bar position.
		progressBar.setMax(100);
		webView=findViewById(R.id.sms_web_page);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(url);
		// The plain client keeps link navigation inside this WebView instead of handing URLs to
		// another app.
		webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        progressBar.setProgress(0);
	}
	private final class ProgressChromeClient extends WebChromeClient {

        /**
         * The bar is shown again on every update, so a new navigation makes it reappear; at 40 it
         * shows 40/100, and at 100 it is hidden.
         */
        public final void onProgressChanged(WebView view, int progress) {
            progressBar.setVisibility( View.VISIBLE );
            setPageProgress(progress);
            super.onProgressChanged(view, progress);
            setProgressBarIndeterminateVisibility(true);
            if (progress == 100) {
            	progressBar.setVisibility( View.GONE );
            }
        }
    }
	
	  public final void setPageProgress(int progress) {
	        progressBar.setProgress(progress);
	    }
	
	  /**
	   * With no page history left, a hosting RootActivity handles the back press through
	   * onChildBackPressed; without a parent, the activity just finishes.
	   */
	  public void onBackPressed(){	    	
    	if(webView.canGoBack()){    		
    		webView.goBack();
    		return;
    	}
    	RootActivity parent = (RootActivity) getParent();
		if (parent != null) {
			parent.onChildBackPressed();
		} else {
			super.finish();
		}
    }
}
