/*
 * Forwards the page's "event" messages to MobclickAgent.onEvent with the given id. A missing id
 * throws and comes back as an error answer; otherwise the answer is null.
 */
package com.m95e.plugin;

import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

// umeng.event(id): 页面记录统计事件
public class UmengPlugin extends Plugin {
	public UmengPlugin() {
		super("umeng", "id");
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter) throws Exception {
		if (typeSuffixName.equals("event"))
			MobclickAgent.onEvent(_manager.getActivity(), parameter.getString("id"));
		return null;
	}
}
