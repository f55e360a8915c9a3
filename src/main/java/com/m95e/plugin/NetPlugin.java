/*
 * Reports whether the active network is connected and, if so, its type name, otherwise "none".
 */
package com.m95e.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

// net.state(): 网络是否连通, 及其类型
public class NetPlugin extends Plugin {
	public NetPlugin() {
		super("net");
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter) throws Exception {
		if (!typeSuffixName.equals("state"))
			return null;
		NetworkInfo info = ((ConnectivityManager) _manager.getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active; the null check comes first,
		// and getTypeName is read only when connected, where info is non-null.
		boolean connected = info != null && info.isConnected();
		return new JSONObject().put("connected", connected).put("type", connected ? info.getTypeName() : "none");
	}
}
