/*
 * Shows a web page in a WebView; the title bar shows the "title" extra, the "url" extra is loaded,
 * and the back item finishes the activity.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.view.custom.TitleBar;

/**
 * 网页：显示传入的title与url
 */
public class WebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getIntent().getStringExtra("title"));
		titleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.web_view);
		// JavaScript is turned on for the loaded pages.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed in the page load inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
