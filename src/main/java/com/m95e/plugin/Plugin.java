/*
 * Base for plugins whose root name and positional parameter names are fixed. The same list serves
 * every message name. init stores the manager in _manager for subclasses, so handleMessage relies
 * on init having run first.
 */
package com.m95e.plugin;

// 插件基类: 根名与参数名固定的插件
public abstract class Plugin implements IPlugin {
	protected PluginManager _manager;
	private final String _root;
	/**
	 * Empty when no names are given, so array arguments add nothing and only object arguments
	 * reach such plugins.
	 */
	private final String[] _table;

	protected Plugin(String root, String... table) {
		_root = root;
		_table = table;
	}

	@Override
	public void init(PluginManager pluginManager) {
		_manager = pluginManager;
	}

	@Override
	public void close() {
	}

	@Override
	public String getTypeRootName() {
		return _root;
	}

	@Override
	public String[] getParameterTable(String messageCode) {
		return _table;
	}
}
