/*
 * Shows a class log, a news item or an in-nursery notice as a server-rendered web page, depending
 * on which of three bean types arrives under the notify extra. The type held in data drives every
 * later step: the title text, who sees the edit button, and which editor opens with which request
 * code (402, 401 or 406). It also decides which returned bean may replace data and which result
 * code finish reports. The WebView is configured as on the event page and loaded from a URL built
 * from the table extra, the item id and the current user id.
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
import cc.ixvaVia.childTeacher.bean.ClassNotification;
import cc.ixvaVia.childTeacher.bean.NewsBean;
import cc.ixvaVia.childTeacher.bean.NurserySelfNotification;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.util.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 日志详情页面<br>
 */
@SuppressLint("NewApi")
public class ViewNotifyActivity extends BaseActivity {

	/**
	 * 日志实体类对应intent的值Key,类型为ClassNotification、NewsBean或NurserySelfNotification
	 */
	public final static String INTENTKEY_NOTIFY = "notify";
	/**
	 * 启动该Activity需要传入的活动表名,对应server的模块名
	 */
	public final static String INTENTKEY_EVENT_TABLE = "table";

	private static final String TAG = "<ViewNotifyActivity>";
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
	 * Holds the displayed item as a ClassNotification, NewsBean or NurserySelfNotification; any
	 * other type leaves the title, the edit button and the URL untouched.
	 */
	private Object data;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_view_event);
		
		data = getIntent().getSerializableExtra(INTENTKEY_NOTIFY);
		progressView = findViewById(R.id.activity_view_event_progress);
		
		// For class logs and news the edit button depends on authorship: it appears only when the
		// current user id equals the item's uid.
		if(data instanceof ClassNotification){//班级日志
			((TextView)findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_noti_ui_2);
			ClassNotification cnf = (ClassNotification)data;
			if(AppContext.userid.equals(cnf.getUid())){
				Button b = ((Button)findViewById(R.id.view_title_bar_right_button));
				b.setVisibility(View.VISIBLE);
				b.setText(R.string.t_general_ui_29);
				b.setBackgroundResource(R.drawable.selector_btn_send2);
				b.setOnClickListener(this);
			}else{
				//不是发布人不显示修改按钮
				findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
			}
		}else if(data instanceof NewsBean){//新闻
			((TextView)findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_news_ui_1);
			NewsBean nb = (NewsBean)data;
			if(AppContext.userid.equals(nb.getUid())){
				Button b = ((Button)findViewById(R.id.view_title_bar_right_button));
				b.setVisibility(View.VISIBLE);
				b.setText(R.string.t_general_ui_29);
				b.setBackgroundResource(R.drawable.selector_btn_send2);
				b.setOnClickListener(this);
			}else{
				//不是发布人不显示修改按钮
				findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
			}
		}else if(data instanceof NurserySelfNotification){
			((TextView)findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_noti_ui_3);
			NurserySelfNotification data = (NurserySelfNotification)this.data;
			// In-nursery notices use the caller's "isBoss" extra instead of authorship; when the
			// extra is missing, the default false hides the button.
			if(getIntent().getBooleanExtra("isBoss", false)){
				Button b = ((Button)findViewById(R.id.view_title_bar_right_button));
				b.setVisibility(View.VISIBLE);
				b.setText(R.string.t_general_ui_29);
				b.setBackgroundResource(R.drawable.selector_btn_send2);
				b.setOnClickListener(this);
			}else{
				//非园长不显示修改按钮
				findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
			}
		}
		
		webview = (WebView) findViewById(R.id.activity_view_event_eventWebView);
		
		// The progress view is shown at every page start and hidden at every page finish,
		// including reloads after an edit.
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
		// replacing the WebView's zoom controller through reflection.
		if (!(Build.VERSION.SDK_INT >= 11)) {
			setControllsDisEnable();
		}

		// url stays null when data matches none of the three types, so nothing is loaded and the
		// log line prints null. Each branch builds the same shape: for example, table "news", id 7
		// and user 12 give URLs.webviewUrl + "news&id=7&userid=12&status=teacher&device=android".
		String url = null;
		if(data instanceof ClassNotification){//班级日志
			ClassNotification cnf = (ClassNotification)data;
			url = new StringBuilder(String.valueOf(URLs.webviewUrl))
			.append(getIntent().getStringExtra(INTENTKEY_EVENT_TABLE)).append("&id=")
			.append(cnf.getId())
			.append("&userid=").append(AppContext.userid)
			.append("&status=teacher")
			.append("&device=").append("android")
			.toString();
			webview.loadUrl(url);
		}else if(data instanceof NewsBean){//新闻
			NewsBean nb = (NewsBean)data;
			url = new StringBuilder(String.valueOf(URLs.webviewUrl))
			.append(getIntent().getStringExtra(INTENTKEY_EVENT_TABLE)).append("&id=")
			.append(nb.getId())
			.append("&userid=").append(AppContext.userid)
			.append("&status=teacher")
			.append("&device=").append("android")
			.toString();
			webview.loadUrl(url);
		}else if(data instanceof NurserySelfNotification){
			NurserySelfNotification nb = (NurserySelfNotification)this.data;
			url = new StringBuilder(String.valueOf(URLs.webviewUrl))
			.append(getIntent().getStringExtra(INTENTKEY_EVENT_TABLE)).append("&id=")
			.append(nb.getId())
			.append("&userid=").append(AppContext.userid)
			.append("&status=teacher")
			.append("&device=").append("android")
			.toString();
			webview.loadUrl(url);
		}
		
		LogUtils.d(TAG, "url=====>" + url);
	}
	
	/**
	 * Installs a new ZoomButtonsController with hidden controls into the WebView's private
	 * mZoomButtonsController field. Any exception, such as the field being absent, is only
	 * printed, and the WebView keeps its own controller.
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
		// Each bean type goes to its own editor under "data" with its own request code.
		// onActivityResult and finish use the same pairing: 401 for news, 402 for class logs and
		// 406 for in-nursery notices.
		case R.id.view_title_bar_right_button://修改按钮
			if(data instanceof ClassNotification){//班级日志
				ClassNotification cnf = (ClassNotification)data;
				Intent i = new Intent(this, NewNotifyActivity.class);
				i.putExtra("data", cnf);
				startActivityForResult(i, 402);
				overridePendingTransition(R.anim.translate_bottom_in,R.anim.alpha_out);
			}else if(data instanceof NewsBean){//新闻
				NewsBean nb = (NewsBean)data;
				Intent i = new Intent(this, NewNewsActivity.class);
				i.putExtra("data", nb);
				startActivityForResult(i, 401);
				overridePendingTransition(R.anim.translate_bottom_in,R.anim.alpha_out);
			}else if(data instanceof NurserySelfNotification){
				NurserySelfNotification nb = (NurserySelfNotification)data;
				Intent i = new Intent(this, NewNurseryNotificationActivity.class);
				i.putExtra("data", nb);
				startActivityForResult(i, 406);
				overridePendingTransition(R.anim.translate_bottom_in,R.anim.alpha_out);
			}
			break;
		default:break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// A returned bean replaces data only when it has the same type as that request's editor,
		// so data never changes category. result is overwritten on each return, and the page is
		// reloaded from its original URL only when the flag is true.
		if(requestCode == 401 && intent != null){//新闻
			result = intent.getBooleanExtra("result", false);
			if(result){
				Serializable serializable = intent.getSerializableExtra("bean");
				if(serializable != null && serializable instanceof NewsBean){
					data = serializable;
				}
				webview.reload();
			}
		}else if(requestCode == 402 && intent != null){//通知
			result = intent.getBooleanExtra("result", false);
			if(result){
				Serializable serializable = intent.getSerializableExtra("bean");
				if(serializable != null && serializable instanceof ClassNotification){
					data = serializable;
				}
				webview.reload();
			}
		}else if(requestCode == 406 && intent != null){//园内通知
			result = intent.getBooleanExtra("result", false);
			if(result){
				Serializable serializable = intent.getSerializableExtra("bean");
				if(serializable != null && serializable instanceof NurserySelfNotification){
					data = serializable;
				}
				webview.reload();
			}
		}
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		// The result code tells the caller which item type was shown, and the "result" extra
		// carries the latest edit outcome. If data is null or of another type, setResult is never
		// called and the caller gets the default canceled result.
		if(data != null){
			if(data instanceof NewsBean){
				setResult(401, intent);
			}else if(data instanceof ClassNotification){
				setResult(402, intent);
			}else if(data instanceof NurserySelfNotification){
				setResult(406, intent);
			}
		}
		super.finish();
	}
}
