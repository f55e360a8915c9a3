/*
 * Bridge that the page's script reaches as "plugins". call splits "root.name", finds the plugin by
 * root, turns the arguments into a JSONObject and returns a JSON string. sendMessage pushes
 * notifications back by loading a javascript: URL. Plugins live in a map keyed by root name.
 */
package com.m95e.plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

// 插件管理: 页面调用 plugins.call(type, args), 通知送到页面的 onNotify(type, parameter)
public class PluginManager {
	private final Activity _activity;
	private final WebView _webView;
	private final HashMap<String, IPlugin> _plugins = new HashMap<String, IPlugin>();

	public PluginManager(Activity activity, WebView webView) {
		_activity = activity;
		_webView = webView;
		webView.addJavascriptInterface(this, "plugins");
	}

	public Activity getActivity() {
		return _activity;
	}

	public void addPlugin(IPlugin plugin) {
		// A duplicate root replaces the earlier map entry, and close later reaches only the new
		// one.
		_plugins.put(plugin.getTypeRootName(), plugin);
		plugin.init(this);
	}

	// args: 位置参数数组或参数对象
	@JavascriptInterface
	public String call(String type, String args) {
		try {
			int dot = type.indexOf('.');
			// "cache.set" gives root "cache". Without a dot indexOf is -1, and max turns it into
			// 0, so the root becomes "" rather than an out-of-range substring.
			IPlugin plugin = _plugins.get(type.substring(0, Math.max(dot, 0)));
			if (plugin == null)
				throw new IllegalArgumentException("no plugin for " + type);
			// With no dot, dot + 1 is 0 and the name is the whole type.
			String name = type.substring(dot + 1);
			// Only the first JSON value is read. Null or empty args give no parameters.
			Object value = args == null || args.length() == 0 ? null : new JSONTokener(args).nextValue();
			JSONObject parameter = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
			String[] table = plugin.getParameterTable(name);
			// Array elements are paired by index with the parameter names: ["a","1"] to cache
			// gives {"key":"a","value":"1"}. Extra elements are dropped, null ones skipped by
			// putOpt. An object argument is used as it is.
			for (int i = 0; value instanceof JSONArray && table != null && i < table.length; i++)
				parameter.putOpt(table[i], ((JSONArray) value).opt(i));
			JSONObject result = plugin.handleMessage(name, parameter);
			return result == null ? "{}" : result.toString();
		} catch (Exception e) {
			// Every failure, including an unknown root, becomes {"error": "..."} with the
			// exception text quoted, so nothing is thrown back to the page.
			return "{\"error\":" + JSONObject.quote(e.toString()) + "}";
		}
	}

	// 向页面发送通知
	public void sendMessage(String type, JSONObject parameter) {
		// A null parameter concatenates as "null". The guard runs onNotify only when the page
		// defines it.
		_webView.loadUrl("javascript:window.onNotify&&onNotify(" + JSONObject.quote(type) + "," + parameter + ")");
	}

	public void close() {
		for (IPlugin plugin : _plugins.values())
			plugin.close();
	}
}
