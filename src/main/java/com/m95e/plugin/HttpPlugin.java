/*
 * Performs a GET for the page and returns the status code and the body decoded as UTF-8. The user
 * agent given at construction goes on every request through Helper.open.
 */
package com.m95e.plugin;

import com.m95e.utils.Helper;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

// http.get(url): 页面取回网址的状态码与内容
public class HttpPlugin extends Plugin {
	private final String _userAgent;

	public HttpPlugin(String userAgent) {
		super("http", "url");
		_userAgent = userAgent;
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter) throws Exception {
		if (!typeSuffixName.equals("get"))
			return null;
		// A missing or malformed url throws; the manager reports it as an error answer, so only a
		// reachable server gives a status.
		HttpURLConnection connection = Helper.open(parameter.getString("url"), _userAgent);
		int status = connection.getResponseCode();
		// At status 400 or above getInputStream throws, so the error stream is read instead; it
		// can be null, which gives an empty body. A 404 still answers with a status rather than an
		// error.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String body = in == null ? "" : Helper.readString(in);
		connection.disconnect();
		return new JSONObject().put("status", status).put("body", body);
	}
}
