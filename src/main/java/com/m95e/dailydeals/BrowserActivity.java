/*
 * Shows a full-screen, portrait in-app browser. initLayout builds the whole view tree in code: a
 * header with a quit button and title, a thin progress bar, the WebView, and a footer of back,
 * forward, stop and refresh buttons. It then loads the URL passed in the launching Intent's "url"
 * extra. After that, the WebChromeClient and WebViewClient callbacks drive the shared fields,
 * updating the title, the progress and which footer buttons are enabled or visible as each page
 * starts and finishes. Pause and resume toggle AcclPlugin._paused and, outside debug mode, notify
 * MobclickAgent.
 */
package com.m95e.dailydeals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m95e.plugin.AcclPlugin;
import com.m95e.utils.ApplicationEx;
import com.m95e.utils.Helper;
import com.m95e.utils.Log;
import com.mobclick.android.MobclickAgent;

public class BrowserActivity extends Activity {
	private WebView _webView;
	private TextView _title;
	private ProgressBar _bar;
	private ImageView _imgBack;
	private ImageView _imgForward;
	private ImageView _imgStop;
	private ImageView _imgRefresh;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, and initLayout only calls
		// setContentView at its very end.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initLayout();
	}

	private void setImageViewEnabled(ImageView img, boolean enabled,
			int resIdUp, int resIdDisabled) {
		// Chooses between the normal and disabled drawables; the pressed drawable is only ever
		// applied by the touch listener installed in addImageView.
		if (enabled)
			img.setImageResource(resIdUp);
		else
			img.setImageResource(resIdDisabled);

		img.setEnabled(enabled);
	}

	/**
	 * Builds a toolbar button whose image follows its state: the up or disabled drawable at first,
	 * the down drawable while pressed, and the up drawable again on release.
	 */
	private ImageView addImageView(final int resIdUp, final int resIdDown,
			int resIdDisabled, boolean enabled, int visibility) {
		ImageView img = new ImageView(this);
		setImageViewEnabled(img, enabled, resIdUp, resIdDisabled);

		img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView) v).setImageResource(resIdDown);
					break;
				case MotionEvent.ACTION_UP:
					((ImageView) v).setImageResource(resIdUp);
					break;
				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the view's normal click handling
				// still runs and the OnClickListener set by the caller fires.
				return false;
			}
		});

		img.setVisibility(visibility);

		return img;
	}

	private int getDensityHeight(int height) {
		// Converts dp to pixels, rounding fractions up: at density 1.5, 40 gives 60.999 and
		// truncates to 60, while 1 gives 2.499 and becomes 2, so the 1 dp bar keeps at least one
		// pixel.
		return (int) (height * ApplicationEx.DisplayDensity + 0.999f);
	}

	private void initLayout() {
		int headerHeight = getDensityHeight(40);
		int barHeight = getDensityHeight(1);
		int footerHeight = getDensityHeight(44);
		// The WebView gets a fixed height equal to what the window leaves after header, bar and
		// footer; an 800 px window at density 1.5 leaves 800 - 60 - 2 - 66 = 672.
		int mainHeight = Helper.getWindowHeight(this) - headerHeight
				- barHeight - footerHeight;

		// Any exception while building is only logged, and setContentView below is then not
		// reached.
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// workspace
			LinearLayout mainLinearLayout = new LinearLayout(this);
			LinearLayout headerLineLayout = new LinearLayout(this);
			_webView = new WebView(this);
			LinearLayout footerLineLayout = new LinearLayout(this);
			mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
			headerLineLayout.setOrientation(LinearLayout.HORIZONTAL);
			footerLineLayout.setOrientation(LinearLayout.HORIZONTAL);
			headerLineLayout.setBackgroundResource(R.drawable.header_background);

			LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
			// Children stack top to bottom in the order they are added: header, progress bar,
			// WebView, footer.
			mainLinearLayout.addView(headerLineLayout, paramsHeader);

			// progress bar
			_bar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			_bar.setBackgroundColor(Color.parseColor("#999999"));

			LinearLayout.LayoutParams paramsBar = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
			mainLinearLayout.addView(_bar, paramsBar);

			// main browser area
			LinearLayout.LayoutParams paramsWebView = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, mainHeight);
			mainLinearLayout.addView(_webView, paramsWebView);

			footerLineLayout.setBackgroundResource(R.drawable.footer_background);
			LinearLayout.LayoutParams paramsFooter = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, footerHeight);
			mainLinearLayout.addView(footerLineLayout, paramsFooter);

			// header
			ImageView imgQuit = addImageView(R.drawable.quit,
					R.drawable.quit_pressed, R.drawable.quit_disabled, true, View.VISIBLE);
			imgQuit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			imgQuit.setPadding(getDensityHeight(8), 0, 0, 0);
			headerLineLayout.addView(imgQuit);

			_title = new TextView(this);
			_title.setTextColor(Color.parseColor("#ee2266"));
			_title.setSingleLine();
			_title.setEllipsize(TextUtils.TruncateAt.END);
			_title.setGravity(Gravity.CENTER_VERTICAL);
			// Same 40 dp height as the header row, so with CENTER_VERTICAL the title sits in its
			// middle.
			_title.setHeight(getDensityHeight(40));
			_title.setTextSize(14);
			_title.setPadding(getDensityHeight(5), 0, getDensityHeight(10), 0);
			headerLineLayout.addView(_title);

			// footer
			_imgBack = addImageView(R.drawable.back, R.drawable.back_pressed,
					R.drawable.back_disabled, false, View.VISIBLE);
			// Back and forward start disabled; onPageStarted and onPageFinished later set them
			// from the WebView's history.
			_imgBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_webView.canGoBack())
						_webView.goBack();
				}
			});
			footerLineLayout.addView(_imgBack);

			_imgForward = addImageView(R.drawable.forward,
					R.drawable.forward_pressed, R.drawable.forward_disabled,
					false, View.VISIBLE);
			_imgForward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_webView.canGoForward())
						_webView.goForward();
				}
			});
			footerLineLayout.addView(_imgForward);

			_imgStop = addImageView(R.drawable.stop, R.drawable.stop_pressed,
					R.drawable.stop_disabled, false, View.VISIBLE);
			_imgStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_webView.stopLoading();
				}
			});
			footerLineLayout.addView(_imgStop);

			// Refresh starts GONE so that only stop shows; the page callbacks swap these two
			// buttons in the same footer slot.
			_imgRefresh = addImageView(R.drawable.refresh,
					R.drawable.refresh_pressed, R.drawable.refresh_disabled,
					false, View.GONE);
			_imgRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_webView.reload();
				}
			});
			footerLineLayout.addView(_imgRefresh);

			// 开启WebView
			Bundle bundle = this.getIntent().getExtras();
			// The launching Intent must carry a "url" extra; MainActivity's browserGo command puts
			// it there.
			String url = bundle.getString("url");
			initWebView(url);

			setContentView(mainLinearLayout);
		} catch (Exception e) {
			Log.e(ApplicationEx.TAG, "BrowserActivity.initLayout: " + e.toString());
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String homepage) {
		_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100; at 100 the bar is reset to 0 so the next page
				// starts empty, and onPageFinished hides it.
				_bar.setProgress(progress);

				if (progress == 100)
					_bar.setProgress(0);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Replaces the URL that onPageStarted wrote into the header once the page reports
				// its own title.
				_title.setText(title);
				super.onReceivedTitle(view, title);
			}
		});

		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// When the page finishes, the bar hides and an enabled refresh button takes the
				// place of stop.
				_bar.setVisibility(View.INVISIBLE);

				setImageViewEnabled(_imgRefresh, true, R.drawable.refresh,
						R.drawable.refresh_disabled);
				_imgRefresh.setVisibility(View.VISIBLE);
				_imgStop.setVisibility(View.GONE);

				// 按钮
				setImageViewEnabled(_imgBack, _webView.canGoBack(),
						R.drawable.back, R.drawable.back_disabled);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Until onReceivedTitle fires, the header shows the URL being loaded.
				_title.setText(url);

				// While loading, stop is enabled and shown, refresh is hidden, and back and
				// forward follow canGoBack and canGoForward.
				setImageViewEnabled(_imgStop, true, R.drawable.stop,
						R.drawable.stop_disabled);
				_imgStop.setVisibility(View.VISIBLE);

				// 按钮
				setImageViewEnabled(_imgBack, _webView.canGoBack(),
						R.drawable.back, R.drawable.back_disabled);
				setImageViewEnabled(_imgForward, _webView.canGoForward(),
						R.drawable.forward, R.drawable.forward_disabled);

				_bar.setVisibility(View.VISIBLE);
				_imgRefresh.setVisibility(View.GONE);
			}
		});

		_webView.setFocusable(true);
		_webView.requestFocus();

		// Exceptions from these viewport and zoom settings are ignored so that the remaining
		// settings and loadUrl still run.
		try {
			_webView.getSettings().setLoadWithOverviewMode(true);
			_webView.getSettings().setUseWideViewPort(true);

			_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} catch (Exception e) {
		}

		_webView.getSettings().setBuiltInZoomControls(true);
		_webView.getSettings().setSupportZoom(true);

		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		// Cache and history are cleared before the first load, so back has nothing to return to on
		// the first page.
		_webView.clearCache(true);
		_webView.clearHistory();

		_webView.loadUrl(homepage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Static flag on AcclPlugin, set while this activity is paused and cleared again in
		// onResume.
		AcclPlugin._paused = true;

		// The analytics pause call is skipped in debug mode, matching the same check in onResume
		// so the calls stay paired.
		if (!Helper.isDebugMode(this))
			MobclickAgent.onPause(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AcclPlugin._paused = false;

		if (!Helper.isDebugMode(this)) {
			MobclickAgent.onResume(this);
		}
	}
}
