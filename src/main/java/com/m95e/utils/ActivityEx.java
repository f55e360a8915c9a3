/*
 * Base screen that builds the web view on the current homepage, wires a PluginManager to it and
 * lets subclasses register plugins. onPause and onResume toggle AcclPlugin._paused and report to
 * MobclickAgent unless the app is debuggable. onDestroy closes every plugin.
 */
package com.m95e.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.m95e.dailydeals.MainWebView;
import com.m95e.plugin.AcclPlugin;
import com.m95e.plugin.PluginManager;
import com.mobclick.android.MobclickAgent;

/**
 * 页面容器: 显示当前主题的主页并注册插件
 */
public abstract class ActivityEx extends Activity {
	protected WebViewEx _webView;
	private PluginManager _plugins;

	// 注册插件
	protected abstract void AddPlugin(PluginManager pluginManager, boolean isMain);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes last here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		_webView = new MainWebView(this, ApplicationEx.getHomepage());
		_plugins = new PluginManager(this, _webView);
		AddPlugin(_plugins, true);
		setContentView(_webView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is static, so every screen built on this class sets and clears the same value.
		AcclPlugin._paused = true;
		if (!Helper.isDebugMode(this))
			MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AcclPlugin._paused = false;
		if (!Helper.isDebugMode(this))
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Closing first unregisters the sensor listener and releases the player before the
		// activity goes away.
		_plugins.close();
		super.onDestroy();
	}
}
