package com.mobclick.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the analytics agent, which no registry serves: it only records each call in Calls.
public class MobclickAgent {
	public static final List<String> Calls = new ArrayList<String>();

	/**
	 * Context goes unused here; the real agent reads it.
	 */
	public static void onPause(Context context) {
		Calls.add("onPause");
	}

	public static void onResume(Context context) {
		Calls.add("onResume");
	}

	public static void onEvent(Context context, String id) {
		Calls.add("onEvent " + id);
	}
}
