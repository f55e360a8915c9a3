/*
 * Stores page strings under keys in a private SharedPreferences file named "cache", so values
 * outlive the activity. Positional arguments map to key, then value; both set and get answer with
 * the stored value.
 */
package com.m95e.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

// cache.set(key, value), cache.get(key): 页面保存的键值, 重启后仍在
public class CachePlugin extends Plugin {
	public CachePlugin() {
		super("cache", "key", "value");
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter) throws Exception {
		boolean set = typeSuffixName.equals("set");
		if (!set && !typeSuffixName.equals("get"))
			return null;
		SharedPreferences prefs = _manager.getActivity().getSharedPreferences("cache", Context.MODE_PRIVATE);
		// A missing key makes getString throw, which the manager turns into an error answer; a
		// missing value is stored as "".
		String key = parameter.getString("key");
		if (set)
			prefs.edit().putString(key, parameter.optString("value")).commit();
		return new JSONObject().put("value", prefs.getString(key, null));
	}
}
