/*
 * Sets up a WebView with JavaScript, images and pinch zoom, plus a progress bar that follows page
 * loading, then loads getUrl() in fillData. getUrl and getTitleText read the intent by default and
 * can be overridden. getTitleText is already called inside initView, so an override must not rely
 * on anything set later in fillData. The WebView is destroyed in onDestroy.
 */
package cc.ixvaVia.childTeacher.ui;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;

/**
 * In-app browser: loads the "url" extra in a WebView under the title given in "table". Links
 * open in the same view, and back steps through the page history first.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BaseWebActivity extends BaseActivity {

	/**
	 * Protected so subclasses can call into the page or reconfigure it.
	 */
	protected WebView webview;
	private ProgressBar progressBar;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_web);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(getTitleText());
		progressBar = (ProgressBar) findViewById(R.id.screens_web_progress);
		webview = (WebView) findViewById(R.id.screens_web_webview);
		WebSettings webSet = webview.getSettings();
		webSet.setJavaScriptEnabled(true);
		webSet.setLoadsImagesAutomatically(true);
		webSet.setSupportZoom(true);
		webSet.setBuiltInZoomControls(true);
		// Built-in zoom with the on-screen buttons hidden leaves pinch zoom only.
		webSet.setDisplayZoomControls(false);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// For example, a progress of 40 sets the bar to 40 and keeps it visible, while 100
				// hides it.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		String url = getUrl();
		// With no URL the view stays blank.
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	/** The page to show; subclasses that are opened without extras name their own. */
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	protected String getTitleText() {
		return getIntent().getStringExtra("table");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.view_title_bar_left_button) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first, and only on the first page does it fall through to
		// closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webview.destroy();
		super.onDestroy();
	}
}
