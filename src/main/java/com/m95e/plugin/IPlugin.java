/*
 * Contract between PluginManager and a plugin: it is registered under its root name, given the
 * manager once through init, asked for parameter names and handleMessage per call, and closed on
 * shutdown.
 */
package com.m95e.plugin;

import org.json.JSONObject;

// 插件: 处理页面消息 "根名.消息名"
public interface IPlugin {
	void init(PluginManager pluginManager);

	void close();

	String getTypeRootName();

	// 消息的位置参数名
	String[] getParameterTable(String messageCode);

	JSONObject handleMessage(String typeSuffixName, JSONObject parameter) throws Exception;
}
