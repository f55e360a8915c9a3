/*
 * Shows a short native toast with the page's msg. Bridge calls arrive off the UI thread, so the
 * toast is posted with runOnUiThread. A missing msg throws before anything is posted. The answer
 * is always null.
 */
package com.m95e.plugin;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONObject;

// ui.toast(msg): 页面显示一条原生短消息
public class UIPlugin extends Plugin {
	public UIPlugin() {
		super("ui", "msg");
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter) throws Exception {
		if (typeSuffixName.equals("toast")) {
			final Activity activity = _manager.getActivity();
			final String msg = parameter.getString("msg");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return null;
	}
}
