/*
 * Runs the main screen on top of ActivityEx and registers itself as the "cmd" plugin. It answers
 * "exit" by ending the process and "browserGo" by opening BrowserActivity with the given url.
 * onCreate schedules a one-shot update check ten seconds later, and its results arrive through
 * _handler as message 257 carrying a JSONObject. onHandleMessage turns that message into a silent
 * theme download or an app update dialog. The back and menu keys are forwarded as notify messages
 * through the manager that init stores.
 */
package com.m95e.dailydeals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.widget.TextView;

import com.m95e.plugin.AcclPlugin;
import com.m95e.plugin.CachePlugin;
import com.m95e.plugin.DevicePlugin;
import com.m95e.plugin.HttpPlugin;
import com.m95e.plugin.IPlugin;
import com.m95e.plugin.LogPlugin;
import com.m95e.plugin.NetPlugin;
import com.m95e.plugin.PluginManager;
import com.m95e.plugin.UIPlugin;
import com.m95e.plugin.UmengPlugin;
import com.m95e.utils.ActivityEx;
import com.m95e.utils.ApplicationEx;
import com.m95e.utils.Helper;
import com.m95e.utils.UpdaterChecker;
import com.m95e.utils.UpdaterDownloader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 主页类
 * 
 */
public class MainActivity extends ActivityEx implements IPlugin {
	// 当前上下文
	private Context _that = this;

	// 消息处理
	private Handler _handler;
	// 通知处理
	private PluginManager _pluginManager;

	// 创建提示框
	private AlertDialog.Builder createAlertDialogBuilder(String desc) {
		// HTML is rendered, plain web addresses become links, and LinkMovementMethod makes them
		// tappable inside the dialog; the caller adds the buttons to the returned builder.
		TextView msg = new TextView(this);
		
		msg.setText(Html.fromHtml(desc));
		Linkify.addLinks(msg, Linkify.WEB_URLS);
		msg.setTextColor(Color.parseColor("#FFFFFF"));
		msg.setLinkTextColor(Color.parseColor("#219AC6"));
		msg.setTextSize(14);
		msg.setPadding(getDensitySize(8), getDensitySize(4), getDensitySize(8), getDensitySize(4));
		msg.setLineSpacing(0, 1.25f);
		msg.setMovementMethod(LinkMovementMethod.getInstance());

		return new AlertDialog.Builder(this).setTitle(ApplicationEx.AppName)
				.setView(msg);
	}

	// 消息通知处理
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		// An "app" node wins over "theme", and a message with neither is ignored; e.g.
		// {"theme":{"needUpdate":true,"url":u}} with no "app" goes straight to a theme download of
		// u.
		case 257:
			String type = "app";
			JSONObject node = ((JSONObject) msg.obj).optJSONObject(type);
			if (node == null) {
				type = "theme";
				node = ((JSONObject) msg.obj).optJSONObject(type);
				if (node == null)
					break;
			}

			final String desc = node.optString("desc");
			boolean needUpdate = node.optBoolean("needUpdate");
			boolean mustUpdate = node.optBoolean("mustUpdate");
			final String url = node.optString("url");

			// theme
			if (type.equals("theme") && (needUpdate || mustUpdate)) {
				// Theme updates download without asking the user.
				new UpdaterDownloader(_that, type).execute(url);
				break;
			}

			// app
			if (mustUpdate) {
				// mustUpdate is tested before needUpdate, so a node with both flags gets the
				// dialog whose only choices are to update or exit the process.
				final String updateType = type;
				
				AlertDialog dialog = createAlertDialogBuilder(desc).setPositiveButton("现在更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new UpdaterDownloader(_that, updateType).execute(url);
							}
						}).setNegativeButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								System.exit(0);
							}
						}).create();
				dialog.show();
			} else if (needUpdate) {
				// 检查更新地址是否有效
				if (checkURL(url)) {
					// Only a URL that answers HTTP 200 gets an update button; otherwise the
					// description is shown with just a dismiss button.
					final String updateType = type;
					
					AlertDialog dialog = createAlertDialogBuilder(desc).setPositiveButton(
							"现在更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									new UpdaterDownloader(_that, updateType)
											.execute(url);
								}
							}).setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				} else {
					AlertDialog dialog = createAlertDialogBuilder(desc)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}
			}

			break;
		}
	}

	// 获取实际显示尺寸
	private int getDensitySize(int size) {
		// Same rounding as BrowserActivity: 8 at density 2.0 gives 16.999, truncated to 16.
		return (int) (size * ApplicationEx.DisplayDensity + 0.999f);
	}

	// 在后台线程检查, 主线程不能访问网络
	private boolean checkURL(final String url) {
		// A one-element array lets the anonymous thread, which can only capture final locals, hand
		// its result back.
		final boolean[] ok = { false };
		Thread thread = new Thread() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url)
							.openConnection();
					// The 2000 ms limit covers connecting only; any exception, such as a timeout
					// or malformed URL, leaves ok[0] false, as does any status but 200, such as
					// 301 or 404.
					connection.setConnectTimeout(2000);
					connection.setRequestMethod("GET");
					connection.addRequestProperty("User-Agent", ApplicationEx.UserAgent);
					connection.connect();
					ok[0] = connection.getResponseCode() == 200;
					connection.disconnect();
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		try {
			// join blocks the caller until the request finishes, so the dialog is chosen only
			// after the answer is known; an interrupt ends the wait early.
			thread.join();
		} catch (InterruptedException e) {
		}

		return ok[0];
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.m95e.utils.ActivityEx#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the name is already set during the base class's
		// setup; the dialog titles read it too.
		ApplicationEx.AppName = getString(R.string.app_name);
		
		super.onCreate(savedInstanceState);
		
		// Created on the main thread, so messages sent to it run onHandleMessage there, where
		// dialogs can be shown.
		_handler = new Handler() {
			public void handleMessage(Message msg) {
				MainActivity.this.onHandleMessage(msg);
			}
		};

		// 检查更新
		UpdaterChecker updaterChecker = new UpdaterChecker(_handler,
				ApplicationEx.UUID, ApplicationEx.PackageName,
				ApplicationEx.AppVersion, ApplicationEx.getCurrentSettings().optString("version"));
		// Runs once, 10000 ms later, on the Timer's own thread; the current theme version comes
		// from the settings' "version" field.
		new Timer().schedule(updaterChecker, 10000);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.m95e.utils.ActivityEx#AddPlugin(com.m95e.plugin.PluginManager, boolean)
	 */
	@Override
	protected void AddPlugin(PluginManager pluginManager, boolean isMain) {
		// The activity adds itself only when isMain; the other plugins are added either way.
		if (isMain) pluginManager.addPlugin(this);
		
		pluginManager.addPlugin(new LogPlugin(Helper.isDebugMode(this)));
		pluginManager.addPlugin(new HttpPlugin(ApplicationEx.UserAgent));
		pluginManager.addPlugin(new CachePlugin());
		pluginManager.addPlugin(new DevicePlugin());
		pluginManager.addPlugin(new UmengPlugin());
		pluginManager.addPlugin(new UIPlugin());
		pluginManager.addPlugin(new NetPlugin());
		pluginManager.addPlugin(new AcclPlugin(R.raw.shake));
	}
	
	// 按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back held until the repeat count reaches 6 ends the process, a fresh back press sends
		// notify.backClick, and repeats 1 to 5 fall to the default handling; handled keys return
		// true.
		boolean result = true;

		// 按住返回键不放时退出
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() >= 6) {
			System.exit(0);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			_pluginManager.sendMessage("notify.backClick", null);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			_pluginManager.sendMessage("notify.menuClick", null);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void close() {
	}

	@Override
	public void init(PluginManager pluginManager) {
		// onKeyDown sends its notify messages through the manager stored here.
		_pluginManager = pluginManager;
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter)
			throws Exception {
        // Every command returns null; names other than exit and browserGo are ignored.
        if (typeSuffixName.equals("exit"))
        {
                        System.exit(0);
        }
        else if (typeSuffixName.equals("browserGo"))
        {
                        Intent intent = new Intent(this, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        // Stored under the "url" extra that BrowserActivity reads in initLayout.
                        bundle.putString("url", parameter.optString("url"));
                        intent.putExtras(bundle);
                        this.startActivity(intent);
        }

        return null;
	}

	@Override
	public String getTypeRootName() {
		return "cmd";
	}

	@Override
	public String[] getParameterTable(String messageCode) {
        // Declares that browserGo takes a single parameter named url; every other command gets
        // null.
        if (messageCode.equals("browserGo"))
        {
                        return new String[] { "url" };
        }

        return null;
	}
}
