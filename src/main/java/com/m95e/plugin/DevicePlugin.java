/*
 * Answers "info" with the installation id, app version and package name from ApplicationEx's
 * statics, plus device model, OS release and screen size. Statics still null are left out of the
 * answer, because JSONObject.put with null removes the name.
 */
package com.m95e.plugin;

import android.os.Build;
import android.util.DisplayMetrics;

import com.m95e.utils.ApplicationEx;

import org.json.JSONObject;

// device.info(): 设备与应用信息
public class DevicePlugin extends Plugin {
	public DevicePlugin() {
		super("device");
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter) throws Exception {
		if (!typeSuffixName.equals("info"))
			return null;
		// Sizes are raw pixels from the current display metrics, not density-independent units.
		DisplayMetrics metrics = _manager.getActivity().getResources().getDisplayMetrics();
		return new JSONObject().put("uuid", ApplicationEx.UUID).put("version", ApplicationEx.AppVersion)
				.put("package", ApplicationEx.PackageName).put("model", Build.MODEL)
				.put("os", Build.VERSION.RELEASE).put("width", metrics.widthPixels)
				.put("height", metrics.heightPixels);
	}
}
