/*
 * Shows a full-screen WebView with JavaScript enabled and loads the URL passed in the "link"
 * extra.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告链接网页
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// The WebView is created in code and used as the whole content view, so no layout file is
		// involved.
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("link"));
	}
}
