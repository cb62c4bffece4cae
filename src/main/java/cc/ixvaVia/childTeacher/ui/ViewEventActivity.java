/*
 * Shows one kindergarten event as a server-rendered web page and offers an edit path to the
 * event's publisher. initView reads the EventRegistration extra and decides whether the title-bar
 * right button appears. It then configures the WebView and loads a URL built from the table extra,
 * the event id and the current user id. Tapping the right button opens NewEventActivity with
 * request code 403, and a successful edit swaps in the returned bean and reloads the page. finish
 * reports the latest edit outcome to the caller under the same code 403.
 */
package cc.ixvaVia.childTeacher.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.EventRegistration;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 幼儿园活动webview详情页面<br>
 */
@SuppressLint("NewApi")
public class ViewEventActivity extends BaseActivity {

	/**
	 * 启动该Activity需要传入的活动表名,对应server的模块名
	 */
	public final static String INTENTKEY_EVENT_TABLE = "table";
	
	/**
	 * 启动该Activity需要传入的活动实体类,类型为EventRegistration
	 */
	public final static String INTENTKEY_EVENT = "event";
	
	/**
	 * 页面加载的进度条
	 */
	private View progressView;
	
	/**
	 * 该Activity主要用于显示WebView
	 */
	private WebView webview;
	
	/**
	 * activity的返回结果,当编辑之后,一般设为true
	 */
	private boolean result;
	/**
	 * 当前显示的活动实体,可能进行修改,修改之后传过来的实体类
	 */
	private EventRegistration mEr;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_view_event);
		
		// The event extra is required: its uid is dereferenced right below without a null check,
		// and its id goes into the URL.
		mEr = (EventRegistration) getIntent().getSerializableExtra(INTENTKEY_EVENT);
		progressView = findViewById(R.id.activity_view_event_progress);
		
		// Only the user whose id matches the event's uid gets the edit button, and only then is
		// this activity registered as its click listener.
		if(mEr.getUid().equals(AppContext.userid)){
			Button b = ((Button)findViewById(R.id.view_title_bar_right_button));
			b.setVisibility(View.VISIBLE);
			b.setText("修改");
			b.setBackgroundResource(R.drawable.selector_btn_send2);
			b.setOnClickListener(this);
		}else{
			//不是发布人不显示修改按钮
			findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
		}
		
		webview = (WebView) findViewById(R.id.activity_view_event_eventWebView);
		
		// The progress view is shown at every page start and hidden at every page finish,
		// including the reload that follows an edit.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressView.setVisibility(View.GONE);
			}
		});
		
		WebSettings webSet = webview.getSettings();
		//支持javascript
		webSet.setJavaScriptEnabled(true);
		// 设置自动加载图片
		webSet.setLoadsImagesAutomatically(true);
		// 支持缩放
		webSet.setSupportZoom(true);
		// 使用默认的初始缩放比例
		webview.setInitialScale(0);
		// 启用内置缩放控件
		webSet.setBuiltInZoomControls(true);
		// 插件支持
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webSet.setPluginState(WebSettings.PluginState.ON);
		} else {
			webSet.setPluginsEnabled(true);
		}
		// 通过JS打开新窗口
		webSet.setJavaScriptCanOpenWindowsAutomatically(true);

		// 隐藏缩放按钮: Android3.0及以上直接设置, 以下版本通过反射替换缩放控制器
		if (Build.VERSION.SDK_INT >= 11) {
			webSet.setDisplayZoomControls(false);
		}

		// Below API 11 setDisplayZoomControls cannot be used, so the zoom buttons are hidden by
		// swapping the WebView's controller through reflection instead.
		if (!(Build.VERSION.SDK_INT >= 11)) {
			setControllsDisEnable();
		}

		// Example: with table extra "event", id 5 and user id 12, the URL is URLs.webviewUrl
		// followed by "event&id=5&userid=12&status=teacher&device=android"; the table value is
		// appended right after the prefix with no separator.
		webview.loadUrl(new StringBuilder(String.valueOf(URLs.webviewUrl))
			.append(getIntent().getStringExtra(INTENTKEY_EVENT_TABLE)).append("&id=")
			.append(mEr.getId())
			.append("&userid=").append(AppContext.userid)
			.append("&status=teacher")
			.append("&device=").append("android")
			.toString());
		
		((TextView)findViewById(R.id.view_title_bar_title_textview)).setText("活动详情");
	}
	
	/**
	 * Replaces the WebView's private mZoomButtonsController with a new controller whose zoom
	 * controls are already gone. Any failure, such as the field not existing on this platform
	 * build, is only printed, and the WebView keeps its own controller.
	 */
	private void setControllsDisEnable() {
		try {
			Field field = WebView.class
					.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					webview);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			field.set(webview, mZoomButtonsController);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		case R.id.view_title_bar_right_button://修改按钮
			Intent i = new Intent(this, NewEventActivity.class);
			i.putExtra("data", mEr);
			startActivityForResult(i, 403);
			overridePendingTransition(R.anim.translate_bottom_in,R.anim.alpha_out);
			break;
		default:break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Only results for the 403 edit request that carry data are handled. result is overwritten
		// on every such return, so it reflects the latest edit. The reload reuses the URL built in
		// initView, whose event id is unchanged.
		if(requestCode == 403 && intent != null){
			result = intent.getBooleanExtra("result", false);
			if(result){
				Serializable serializable = intent.getSerializableExtra("bean");
				if(serializable != null && serializable instanceof EventRegistration){
					mEr = (EventRegistration) serializable;
				}
				webview.reload();
			}
		}
		
	}
	
	@Override
	public void finish() {
		// The caller receives result code 403, with the "result" flag telling whether the latest
		// edit succeeded.
		Intent intent = new Intent();
		intent.putExtra("result", result);
		if(mEr != null){
			setResult(403, intent);
		}
		super.finish();
	}

}
