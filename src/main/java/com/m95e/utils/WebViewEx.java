/*
 * WebView with JavaScript on and a plain WebViewClient, so links open inside the view; it loads
 * the homepage at construction.
 */
package com.m95e.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面所在的 WebView
 */
public class WebViewEx extends WebView {
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewEx(Activity activity, String homepage) {
		super(activity);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		loadUrl(homepage);
	}
}
