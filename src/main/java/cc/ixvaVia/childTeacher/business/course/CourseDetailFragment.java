/*
 * Shows a course header (title, teacher, date with weekday and class number, time range with class
 * name) above a WebView that loads the course's content URL. The three header radio buttons pass
 * their clicks to CourseDetailActivity, which switches tabs; the third button is styled as current
 * because this fragment is tab 2. setCourse must be called before the views are set up, or the
 * header texts are left unset and no page loads. Begin and end times are formatted once and cached
 * on the shared Course object.
 */
package cc.ixvaVia.childTeacher.business.course;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.ui.BaseFragment;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;

import java.lang.reflect.Field;

public class CourseDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private Course course;
	private RadioButton tv1;
	private RadioButton tv2;
	private RadioButton tv3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_course_detail, null);
	}

	@Override
	protected void findViewById() {
		tv1 = (RadioButton) getView().findViewById(R.id.course_header_tv1);
		tv2 = (RadioButton) getView().findViewById(R.id.course_header_tv2);
		tv3 = (RadioButton) getView().findViewById(R.id.course_header_tv3);
		// course_header_tv3 maps to switchFragment(2), which is this fragment, so that button is
		// drawn as selected.
		tv3.setTextColor(activity.getResources().getColor(R.color.white));
		tv3.setBackgroundResource(R.color.app_color);

		if (course != null) {
			TextView tv_title = (TextView) getView().findViewById(
					R.id.course_header_tv_title);
			TextView tv_name = (TextView) getView().findViewById(
					R.id.course_header_tv_name);
			TextView tv_date = (TextView) getView().findViewById(
					R.id.course_header_tv_date);
			TextView tv_class = (TextView) getView().findViewById(
					R.id.course_header_tv_class);

			tv_title.setText(course.title);
			tv_name.setText(course.teacher_name);
			String date = DateTimeUtil.parseTimestampToDateTime(course.dateTime);
			// Week takes milliseconds, so the seconds value is scaled; classno is inserted into
			// the t_course_ui_7 format string.
			String week = DateTimeUtil.getWeek(course.dateTime
					* 1000L);
			String classNo = String.format(
					activity.getString(R.string.t_course_ui_7), course.classno);
			// Gives "date week+classNo": one space after the date, the weekday and class number
			// joined directly.
			tv_date.setText(String.format("%s %s%s", date, week, classNo));

			// Cached on the Course, so the list adapter and this fragment share one formatted
			// value.
			if (course.formatterClassbegin == null) {
				course.formatterClassbegin = DateTimeUtil.formatToHHmm(course.classbegin
						* 1000L);
			}

			if (course.formatterClassend == null) {
				course.formatterClassend = DateTimeUtil.formatToHHmm(course.classend
						* 1000L);
			}
			// Gives "begin-end,class_name", for example "begin" then "-" then "end" then "," then
			// the class name.
			tv_class.setText(String.format("%s-%s,%s",
					course.formatterClassbegin, course.formatterClassend,
					course.class_name));
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_header_tv1:
		case R.id.course_header_tv2:
		case R.id.course_header_tv3:
			((CourseDetailActivity) activity).onClick(v);
			break;

		default:
			break;
		}
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void fillData() {
		super.fillData();
		WebView webview = (WebView) getView().findViewById(
				R.id.course_detail_webview);
		// With a WebViewClient set, links load inside this WebView instead of being handed to
		// another app.
		webview.setWebViewClient(new WebViewClient());

		WebSettings webSet = webview.getSettings();

		webSet.setJavaScriptEnabled(true);// 设置支持js
		webSet.setLoadsImagesAutomatically(true);// 设置自动加载图片
		webSet.setSupportZoom(true);// 设置支持缩放

		// A scale of 0 leaves the WebView's default initial scale in place.
		webview.setInitialScale(0);// 设置webview缩放
		webSet.setBuiltInZoomControls(true);// 设置使支持缩放，这是总开关
		// PluginState exists from API 8; older systems use the boolean setPluginsEnabled instead.
		if (android.os.Build.VERSION.SDK_INT >= 8) {

			// 这个属性在 2.2 才有
			webSet.setPluginState(WebSettings.PluginState.ON);

		} else {
			// 8 版本之下
			webSet.setPluginsEnabled(true);

		}

		webSet.setJavaScriptCanOpenWindowsAutomatically(true);

		/***
		 * 如果是 3.0 以上使用display方法 否则 反射
		 */
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setDisplayZoomControls(webSet);

		} else {
			setControllsDisEnable(webview);
		}
		// Without a content URL the WebView stays blank.
		if (course != null && course.content_Url != null) {
			webview.loadUrl(course.content_Url);
		}
	}

	// 使用 反射 隐藏 zoombuttonscontroller

	private void setControllsDisEnable(WebView mWebView) {
		// Swaps WebView's private mZoomButtonsController for one whose controls are GONE; if the
		// field is absent or cannot be set, the error is printed and the default buttons stay.
		try {
			Field f1 = WebView.class
					.getDeclaredField("mZoomButtonsController");
			f1.setAccessible(true);

			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					mWebView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				f1.set(mWebView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lint suppression is needed because fillData only calls this on API 11 or later.
	 */
	@SuppressLint("NewApi")
	private void setDisplayZoomControls(WebSettings webSet) {
		webSet.setDisplayZoomControls(false);

	}
}
