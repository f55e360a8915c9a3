/*
 * Application that fills static fields at start for plugins and the updater: package name,
 * version, update server from manifest meta-data, a persistent UUID and a user agent. The theme
 * helpers prefer an installed theme under the files directory's "theme" folder and fall back to
 * bundled assets.
 */
package com.m95e.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * 应用程序基类: 全局信息与当前主题
 */
public class ApplicationEx extends Application {
	public static String TAG = "DailyDeals";
	public static String AppName;
	public static String PackageName;
	public static String AppVersion;
	public static String UUID;
	public static String UserAgent;
	// 更新服务器地址 (清单的 meta-data)
	public static String UpdateServer;
	/**
	 * Stays 1 until onCreate reads the real density.
	 */
	public static float DisplayDensity = 1;

	/**
	 * Set in onCreate; the static helpers below dereference it, so they need the application to be
	 * created first.
	 */
	private static ApplicationEx _instance;

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		PackageName = getPackageName();
		DisplayDensity = getResources().getDisplayMetrics().density;
		try {
			PackageManager pm = getPackageManager();
			AppVersion = pm.getPackageInfo(PackageName, 0).versionName;
			// A missing meta-data bundle makes this throw. The exception is only logged, and
			// UpdateServer stays null while AppVersion, read first, is kept.
			UpdateServer = pm.getApplicationInfo(PackageName, PackageManager.GET_META_DATA).metaData
					.getString("updateServer");
		} catch (Exception e) {
			Log.e(TAG, "ApplicationEx.onCreate: " + e.toString());
		}
		SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
		// The random id is only the default: the first run stores it, and later runs read it back,
		// so UUID is stable across restarts.
		UUID = prefs.getString("uuid", java.util.UUID.randomUUID().toString());
		prefs.edit().putString("uuid", UUID).commit();
		// Built from the TAG, the version and the OS release; a null AppVersion shows as "null".
		UserAgent = TAG + "/" + AppVersion + " (Android " + Build.VERSION.RELEASE + ")";
	}

	// 已安装主题的目录
	public static File getThemeDir() {
		return new File(_instance.getFilesDir(), "theme");
	}

	// 当前主题的主页: 已安装的主题, 否则为内置的
	public static String getHomepage() {
		File f = new File(getThemeDir(), "index.html");
		return f.exists() ? "file://" + f : "file:///android_asset/index.html";
	}

	public static JSONObject getCurrentSettings() {
		try {
			File f = new File(getThemeDir(), "settings.json");
			// Any read or parse failure falls to an empty object, so optString("version") then
			// gives "". readString closes the stream.
			return new JSONObject(Helper.readString(f.exists() ? new FileInputStream(f)
					: _instance.getAssets().open("settings.json")));
		} catch (Exception e) {
			Log.e(TAG, "getCurrentSettings: " + e.toString());
			return new JSONObject();
		}
	}
}
