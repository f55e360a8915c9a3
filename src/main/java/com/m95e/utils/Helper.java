/*
 * Static helpers used by the plugins and the updater: the debuggable flag, opening an HTTP
 * connection with a user agent and connect timeout, copying streams and reading a stream as UTF-8
 * text.
 */
package com.m95e.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Helper {
	public static int getWindowHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	// 应用是否为调试版 (android:debuggable)
	public static boolean isDebugMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	// 带 User-Agent 的连接
	public static HttpURLConnection open(String url, String userAgent) throws Exception {
		// openConnection does not connect yet; that happens at getResponseCode or getInputStream.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// 5000 ms applies only to connecting; the read timeout keeps its default.
		connection.setConnectTimeout(5000);
		connection.addRequestProperty("User-Agent", userAgent);
		return connection;
	}

	// 复制流, 关闭输出端
	public static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		// Only the output is closed: callers close the input, and the unzip loop relies on this to
		// keep reading later entries from the same ZipInputStream.
		out.close();
	}

	public static String readString(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		// All bytes are collected before decoding, so a multi-byte character split across reads
		// still decodes.
		return out.toString("UTF-8");
	}
}
