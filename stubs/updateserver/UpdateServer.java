package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.module.ModuleDescriptor.Version;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Stand-in for the update server, which can't be had: answers /check?app=V&theme=V by comparing the
 * versions sent with its APK's and theme zip's (from its settings.json), and serves both files.
 */
public class UpdateServer {
	// PORT APK VERSION MINVERSION THEME
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], new File(args[4]));
	}

	public static HttpServer start(int port, File apk, String appVersion, String minVersion, File theme)
			throws Exception {
		ZipFile zip = new ZipFile(theme);
		String themeVersion = find(new String(zip.getInputStream(zip.getEntry("settings.json")).readAllBytes(),
				"UTF-8"), "\"version\"\\s*:\\s*\"");
		zip.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath(), query = "&" + ex.getRequestURI().getQuery();
			String app = find(query, "&app="), url = "http://" + ex.getRequestHeaders().getFirst("Host");
			byte[] body = null;
			if (path.equals("/check"))
				body = (compare(appVersion, app) > 0 ? answer("app", compare(minVersion, app) > 0, "新版本 "
						+ appVersion, url + "/app.apk") : compare(themeVersion, find(query, "&theme=")) > 0
						? answer("theme", false, "新主题 " + themeVersion, url + "/theme.zip") : "{}").getBytes("UTF-8");
			else if (path.equals("/app.apk") || path.equals("/theme.zip"))
				body = Files.readAllBytes((path.equals("/app.apk") ? apk : theme).toPath());
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	// prefix 之后的值
	static String find(String text, String prefix) {
		Matcher m = Pattern.compile(prefix + "([^&\"]*)").matcher(text);
		return m.find() ? m.group(1) : "";
	}

	static String answer(String type, boolean mustUpdate, String desc, String url) {
		return String.format("{\"%s\":{\"needUpdate\":true,\"mustUpdate\":%b,\"desc\":\"%s\",\"url\":\"%s\"}}",
				type, mustUpdate, desc, url);
	}

	// 按点分数字比较版本
	static int compare(String a, String b) {
		return Version.parse(a).compareTo(Version.parse(b.isEmpty() ? "0" : b));
	}
}
