/*
 * start puts a URL into an extra and opens this activity on top of the given one, which loads that
 * URL into the WebView of act_in_app_browser. getUrlExtraKey exposes the extra key for callers
 * that build the intent themselves.
 */
package de.renmezo.seventv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.obvovan.myvideo.R;

/**
 * Shows a web page inside the app.
 */
public class InAppBrowser extends MegaBaseActivity {

	private static final String KEY_URL = "CustomBrowserUrlKey";

	public static String getUrlExtraKey() {
		return KEY_URL;
	}

	public static void start(Activity activity, String url) {
		Intent intent = new Intent(activity, InAppBrowser.class);
		intent.putExtra(KEY_URL, url);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_in_app_browser);
		WebView webView = (WebView) findViewById(R.id.webview);
		// Links open in the same view instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		// The URL is read only here, once per creation, so a recreated activity reloads the page
		// from its start.
		webView.loadUrl(getIntent().getStringExtra(KEY_URL));
	}
}
