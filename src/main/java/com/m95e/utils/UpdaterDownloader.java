/*
 * AsyncTask that downloads the given URL to "update.<type>" in the external cache directory. For
 * "theme" it unpacks every entry into the theme directory, overwriting files. On the main thread,
 * onPostExecute hands an app package to the installer or reloads the homepage, which now resolves
 * to the installed theme. A null result means failure and does nothing more.
 */
package com.m95e.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载更新: "app" 交给安装程序, "theme" 解压为已安装主题并载入其主页
 */
public class UpdaterDownloader extends AsyncTask<String, Void, File> {
	private final Context _context;
	private final String _type;

	public UpdaterDownloader(Context context, String type) {
		_context = context;
		_type = type;
	}

	@Override
	protected File doInBackground(String... urls) {
		try {
			File file = new File(_context.getExternalCacheDir(), "update." + _type);
			InputStream in = Helper.open(urls[0], ApplicationEx.UserAgent).getInputStream();
			// copy closes the file output; the network stream is closed on the next line.
			Helper.copy(in, new FileOutputStream(file));
			in.close();
			if (_type.equals("theme")) {
				ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
				// getNextEntry positions the stream on that entry's data, and copy reads to the
				// entry's end without closing the zip stream.
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					File f = new File(ApplicationEx.getThemeDir(), entry.getName());
					// Folders come from each file's parent, so directory entries need no step of
					// their own.
					f.getParentFile().mkdirs();
					if (!entry.isDirectory())
						Helper.copy(zip, new FileOutputStream(f));
				}
				zip.close();
			}
			return file;
		} catch (Exception e) {
			Log.e(ApplicationEx.TAG, "UpdaterDownloader: " + e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		// For a theme the returned file is the zip, used here only as a success flag.
		if (file != null && _type.equals("app")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// A new-task flag is needed to start an activity from a context that may not be an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
		} else if (file != null && _context instanceof ActivityEx)
			((ActivityEx) _context)._webView.loadUrl(ApplicationEx.getHomepage());
	}
}
