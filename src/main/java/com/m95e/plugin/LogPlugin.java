/*
 * Writes a page message to the log under ApplicationEx.TAG, but only when built with debug true.
 * Every other case does nothing, and the answer is always null.
 */
package com.m95e.plugin;

import com.m95e.utils.ApplicationEx;
import com.m95e.utils.Log;

import org.json.JSONObject;

// log.write(msg): 页面写一行日志, 仅调试模式
public class LogPlugin extends Plugin {
	private final boolean _debug;

	public LogPlugin(boolean debug) {
		super("log", "msg");
		_debug = debug;
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter) {
		if (_debug && typeSuffixName.equals("write"))
			Log.d(ApplicationEx.TAG, parameter.optString("msg"));
		return null;
	}
}
