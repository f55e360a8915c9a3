/*
 * TimerTask that asks the update server's "check" path with a query of uuid, package, app version
 * and theme version. The parsed JSON answer goes to the handler as message 257 on the handler's
 * thread. Network or parse failures are only logged, and nothing is sent.
 */
package com.m95e.utils;

import android.net.Uri;
import android.os.Handler;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 向更新服务器查询新版本, 以消息 257 把答复交给 handler
 */
public class UpdaterChecker extends TimerTask {
	private final Handler _handler;
	private final String _query;

	public UpdaterChecker(Handler handler, String uuid, String packageName, String appVersion,
			String themeVersion) {
		_handler = handler;
		// A Uri.Builder holding only query parameters prints "?uuid=…&package=…", encoded, which
		// is appended right after "check".
		_query = new Uri.Builder().appendQueryParameter("uuid", uuid).appendQueryParameter("package", packageName)
				.appendQueryParameter("app", appVersion).appendQueryParameter("theme", themeVersion).toString();
	}

	@Override
	public void run() {
		try {
			// UpdateServer is read when the task runs; it is expected to end with "/", and a null
			// value makes the request fail and only be logged.
			JSONObject answer = new JSONObject(Helper.readString(Helper.open(ApplicationEx.UpdateServer + "check"
					+ _query, ApplicationEx.UserAgent).getInputStream()));
			_handler.sendMessage(_handler.obtainMessage(257, answer));
		} catch (Exception e) {
			Log.e(ApplicationEx.TAG, "UpdaterChecker: " + e.toString());
		}
	}
}
