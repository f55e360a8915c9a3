/*
 * Robolectric tests that drive the app as the page's script would. start provides an accelerometer
 * and the shake sound, then builds MainActivity; helpers find the web view, call the "plugins"
 * bridge, read the last loaded URL, send keys, pump the main looper and catch System.exit. The
 * later tests run a local update server and check the dialogs, downloads and theme install.
 * _server and _main belong to one test, and the server stops after each.
 */
package com.m95e.dailydeals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.hardware.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.m95e.plugin.*;
import com.m95e.utils.*;
import com.mobclick.android.MobclickAgent;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	// the host's part: an accelerometer and the shake sound
	static ActivityController<MainActivity> start() {
		Context app = RuntimeEnvironment.getApplication();
		// Without this sensor getDefaultSensor has nothing to give AcclPlugin, and shake could not
		// reach its listener.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The shadow player needs media info for the sound's data source; here a 100 ms duration
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
				+ "/" + R.raw.shake), new ShadowMediaPlayer.MediaInfo(100, 0));
		// setup drives the activity through create, start and resume, so plugins are registered
		// before a test calls them.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static WebView web(Activity activity) {
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The main screen's root is the web view itself; the browser screen's layout holds it at
		// index 2, between the progress bar and the footer.
		return (WebView) (root instanceof WebView ? root : ((ViewGroup) root).getChildAt(2));
	}

	// as the page's script calls
	static String call(Activity activity, String type, String args) {
		// Calls the registered Java object directly and synchronously, on the test thread.
		return ((PluginManager) shadowOf(web(activity)).getJavascriptInterface("plugins")).call(type, args);
	}

	static String page(Activity activity) {
		// Notifications from sendMessage also show up here, as javascript: URLs.
		return shadowOf(web(activity)).getLastLoadedUrl();
	}

	static boolean key(MainActivity main, int code, int repeat) {
		// repeat becomes the event's repeat count; the back key with repeat 6 is expected to end
		// the app.
		return main.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
	}

	// runs the main looper until done or seconds passed
	static boolean idle(double seconds, BooleanSupplier done) throws InterruptedException {
		// Waits in real time because the timer and downloads run on other threads; every 50 ms it
		// runs what they posted to the main looper.
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end;
				Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
		}
		return false;
	}

	// true when job calls System.exit
	static boolean exits(Runnable job) {
		final boolean[] exited = { false };
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything else; checkExit records the call and throws, so
		// System.exit returns control to the test.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException();
			}
		});
		try {
			job.run();
		} catch (SecurityException e) {
		}
		System.setSecurityManager(old);
		return exited[0];
	}

	static ActivityController<BrowserActivity> browse(MainActivity main, String url) {
		// The URL is pasted into a JSON array by concatenation, so it must hold no quote
		// characters.
		call(main, "cmd.browserGo", "[\"" + url + "\"]");
		// getNextStartedActivity also consumes the recorded intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
	}

	@Test
	public void startShowsHomepageWithNinePlugins() {
		MainActivity main = start().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication && web(main) instanceof MainWebView);
		assertEquals("file:///android_asset/index.html", page(main));
		// An unknown suffix answers "{}" only when the root is registered; an unregistered root
		// would answer an error.
		for (String root : "cmd log http cache device umeng ui net accl".split(" "))
			assertEquals(root, "{}", call(main, root + ".none", null));
	}

	@Test
	public void browserGoOpensBrowser() {
		assertEquals("https://example.com/1", page(browse(start().get(), "https://example.com/1").get()));
	}

	@Test
	public void exitAndKeys() {
		final MainActivity main = start().get();
		assertTrue(exits(() -> call(main, "cmd.exit", null)));
		// A handled back key notifies the page; the null parameter prints as "null" in the script
		// URL.
		assertTrue(key(main, KeyEvent.KEYCODE_BACK, 0));
		assertEquals("javascript:window.onNotify&&onNotify(\"notify.backClick\",null)", page(main));
		key(main, KeyEvent.KEYCODE_MENU, 0);
		assertTrue(page(main).contains("notify.menuClick"));
		// The same key with a large repeat count is expected to exit instead.
		assertTrue(exits(() -> key(main, KeyEvent.KEYCODE_BACK, 6)));
		assertFalse(key(main, KeyEvent.KEYCODE_A, 0));
	}

	@Test
	public void browserShowsLoadingAndNavigates() {
		BrowserActivity browser = browse(start().get(), "https://example.com/a").get();
		WebView web = web(browser);
		ShadowWebView shadow = shadowOf(web);
		// The browser layout is header, progress bar, web view, footer; the header holds a close
		// control then the title.
		ViewGroup layout = (ViewGroup) web.getParent(), header = (ViewGroup) layout.getChildAt(0),
				footer = (ViewGroup) layout.getChildAt(3);
		TextView title = (TextView) header.getChildAt(1);
		shadow.getWebViewClient().onPageStarted(web, "https://example.com/a", null);
		assertEquals("https://example.com/a", title.getText().toString());
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, ((ProgressBar) layout.getChildAt(1)).getProgress());
		shadow.getWebChromeClient().onReceivedTitle(web, "Deal A");
		assertEquals("Deal A", title.getText().toString());
		// While loading, footer child 2 shows; after onPageFinished it hides, and child 3 shows.
		assertEquals(View.VISIBLE, footer.getChildAt(2).getVisibility());
		shadow.getWebViewClient().onPageFinished(web, "https://example.com/a");
		assertEquals(View.GONE, footer.getChildAt(2).getVisibility());
		assertEquals(View.VISIBLE, footer.getChildAt(3).getVisibility());
		// With no history yet the footer's back control is disabled.
		assertFalse(footer.getChildAt(0).isEnabled());
		shadow.pushEntryToHistory("https://example.com/a");
		shadow.pushEntryToHistory("https://example.com/b");
		shadow.getWebViewClient().onPageStarted(web, "https://example.com/b", null);
		footer.getChildAt(0).performClick();
		shadow.getWebViewClient().onPageStarted(web, "https://example.com/a", null);
		footer.getChildAt(1).performClick();
		// The product is 1 only when back and forward were each invoked exactly once.
		assertEquals(1, shadow.getGoBackInvocations() * shadow.getGoForwardInvocations());
		header.getChildAt(0).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void pauseAndResumeOfEitherScreen() {
		ActivityController<MainActivity> main = start();
		ActivityController<BrowserActivity> browser = browse(main.get(), "https://example.com/a");
		// Clears the calls made during start so only the pause/resume pairs below are counted.
		MobclickAgent.Calls.clear();
		assertTrue(main.pause().get() != null && AcclPlugin._paused);
		assertFalse(main.resume().get() != null && AcclPlugin._paused);
		assertTrue(browser.pause().get() != null && AcclPlugin._paused);
		assertFalse(browser.resume().get() != null && AcclPlugin._paused);
		assertEquals("[onPause, onResume, onPause, onResume]", MobclickAgent.Calls.toString());
		// isDebugMode reads the flag on each pause and resume, so from here on no further calls
		// are recorded and the count stays 4.
		main.get().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		main.pause().resume();
		browser.pause().resume();
		assertEquals(4, MobclickAgent.Calls.size());
	}

	@Test
	public void logOnlyInDebugMode() {
		call(start().get(), "log.write", "[\"release\"]");
		// The flag is set before the second start, and only the message sent through that second
		// activity is expected in the log.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		call(start().get(), "log.write", "[\"debug\"]");
		String logs = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ApplicationEx.TAG))
			logs += item.msg + ";";
		assertTrue(logs, logs.contains("debug;") && !logs.contains("release"));
	}

	@Test
	public void httpGetsStatusAndBody() throws Exception {
		serve("1.0", "1.0", "1.0", true);
		String url = ApplicationEx.UpdateServer;
		// The same plugin takes positional arrays and named objects alike; a 404 is still an
		// answer with a status, not an error.
		assertEquals("{\"status\":200,\"body\":\"APK\"}", call(_main, "http.get", "[\"" + url + "app.apk\"]"));
		assertEquals(404, new JSONObject(call(_main, "http.get", "{\"url\":\"" + url + "no\"}")).getInt("status"));
	}

	@Test
	public void cacheKeepsKeysAcrossRestart() {
		ActivityController<MainActivity> first = start();
		call(first.get(), "cache.set", "[\"a\",\"1\"]");
		call(first.get(), "cache.set", "[\"b\",\"2\"]");
		// Destroying the first activity closes its plugins, but the preferences file persists for
		// the next activity.
		first.pause().stop().destroy();
		MainActivity main = start().get();
		assertEquals("{\"value\":\"1\"}", call(main, "cache.get", "[\"a\"]"));
		assertEquals("{\"value\":\"2\"}", call(main, "cache.get", "[\"b\"]"));
	}

	@Test
	public void deviceUmengUiAndNet() throws Exception {
		MainActivity main = start().get();
		JSONObject device = new JSONObject(call(main, "device.info", null));
		assertEquals(ApplicationEx.UUID, device.getString("uuid"));
		assertTrue(device.getInt("width") > 0);
		MobclickAgent.Calls.clear();
		call(main, "umeng.event", "[\"buy\"]");
		assertEquals("[onEvent buy]", MobclickAgent.Calls.toString());
		call(main, "ui.toast", "[\"hello\"]");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertTrue(new JSONObject(call(main, "net.state", null)).getBoolean("connected"));
		// With no active network the answer turns to not connected with type "none".
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("{\"connected\":false,\"type\":\"none\"}", call(main, "net.state", null));
	}

	static String shake(Activity activity, float x) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Values (x, 0, 9.8): x = 20 squares to about 496, over 385; x = 0 gives about 96, under
		// it.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { x, 0, 9.8f })
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(1).build());
		return page(activity);
	}

	@Test
	public void shakeSendsNotifyUnlessPaused() {
		ActivityController<MainActivity> main = start();
		String home = page(main.get());
		// While paused even a strong shake leaves the last URL unchanged; after resuming, a weak
		// one does too.
		assertEquals(home, shake(main.pause().get(), 20));
		assertEquals(home, shake(main.resume().get(), 0));
		assertTrue(shake(main.get(), 20).contains("notify.shake"));
	}

	@Test
	public void unknownOrMissingAnswersAndHarmsNothing() {
		MainActivity main = start().get();
		assertTrue(call(main, "nobody.here", null).contains("no plugin"));
		// An empty URL and a missing key both throw inside the plugin and return error answers.
		assertTrue(call(main, "http.get", "[\"\"]").contains("error"));
		assertTrue(call(main, "cache.get", "{}").contains("error"));
		// An unknown key answers "{}" because the null value drops the name from the answer.
		assertEquals("{}", call(main, "cache.get", "[\"c\"]"));
	}

	HttpServer _server;
	MainActivity _main;

	@After
	public void stopServer() {
		if (_server != null)
			_server.stop(0);
	}

	// starts the app and the update server stand-in (no APK file: its url does not answer)
	void serve(String app, String min, String theme, boolean apk) throws Exception {
		// Stops any server from an earlier serve call in the same test before a new one starts.
		stopServer();
		_main = start().get();
		// Builds a theme zip holding settings.json with the given version and an empty index.html.
		File dir = Files.createTempDirectory("update").toFile(), zip = new File(dir, "theme.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("settings.json"));
		out.write(("{\"version\": \"" + theme + "\"}").getBytes());
		out.putNextEntry(new ZipEntry("index.html"));
		out.close();
		if (apk)
			Files.write(new File(dir, "app.apk").toPath(), "APK".getBytes());
		// The port read back from the running server becomes the base URL, with the trailing slash
		// the checker and tests append paths to.
		_server = UpdateServer.start(0, new File(dir, "app.apk"), app, min, zip);
		ApplicationEx.UpdateServer = "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
	}

	// this app's dialog (not one of an earlier test's timer), or null
	AlertDialog dialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (((ContextWrapper) d.getContext()).getBaseContext() == _main && d.isShowing())
				return (AlertDialog) d;
		return null;
	}

	static String buttons(AlertDialog d) {
		// A button never set reads as empty text, as "/确定" in the checks below shows.
		return d == null ? null : d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "/"
				+ d.getButton(AlertDialog.BUTTON_NEGATIVE).getText();
	}

	// checks as the timer ten seconds after start does
	String check() {
		// The handler hands message 257 to the activity just as the app's own timer path would.
		new UpdaterChecker(new Handler(Looper.getMainLooper(), msg -> {
			_main.onHandleMessage(msg);
			return true;
		}), ApplicationEx.UUID, ApplicationEx.PackageName, ApplicationEx.AppVersion,
				ApplicationEx.getCurrentSettings().optString("version")).run();
		// run is synchronous; idling delivers the handler message so the dialog is shown before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return buttons(dialog());
	}

	@Test
	public void mustUpdateFromStartDownloadsAndInstalls() throws Exception {
		serve("1.2", "1.1", "1.0", true);
		// Waits for the timer's own check after start; this answer yields the "update now / exit"
		// pair.
		assertTrue(idle(15, () -> dialog() != null));
		final AlertDialog d = dialog();
		assertEquals("现在更新/退出", buttons(d));
		assertTrue(exits(() -> {
			// The negative button's handler is run through the looper, where it ends the app.
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs in the background; the installer intent appears once it finishes.
		assertTrue(idle(5, () -> shadowOf(_main).peekNextStartedActivity() != null));
		Intent intent = shadowOf(_main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The intent's file holds exactly the bytes the server gave.
		assertEquals("APK", new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath())));
	}

	@Test
	public void checkShowsDialogByAnswer() throws Exception {
		serve("1.1", "1.0", "1.0", true);
		// A newer app with an APK gives two buttons, a newer one without an APK only an
		// acknowledgement, and an up-to-date answer no dialog.
		assertEquals("现在更新/以后再说", check());
		serve("1.1", "1.0", "1.0", false);
		assertEquals("/确定", check());
		serve("1.0", "0.9", "1.0", true);
		assertNull(check());
	}

	@Test
	public void themeUpdateInstallsWithoutDialog() throws Exception {
		// A newer theme installs silently: no dialog, then settings show version 2.0 and the page
		// reloads from the installed theme.
		serve("1.0", "1.0", "2.0", true);
		assertNull(check());
		assertTrue(idle(5, () -> ApplicationEx.getCurrentSettings().optString("version").equals("2.0")));
		assertTrue(idle(5, () -> page(_main).equals("file://" + new File(ApplicationEx.getThemeDir(), "index.html"))));
	}
}
