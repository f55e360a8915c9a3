/*
 * Subclasses WebViewEx, passing the activity and start URL to the base constructor and forwarding
 * touch events to the superclass unchanged.
 */
package com.m95e.dailydeals;

import android.app.Activity;
import android.view.MotionEvent;

import com.m95e.utils.WebViewEx;

public class MainWebView extends WebViewEx {
	public MainWebView(Activity activity, String homepage) {
		super(activity, homepage);
	}
	
	/* (非 Javadoc)
	* @see android.webkit.WebView#onTouchEvent(android.view.MotionEvent)
	*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
