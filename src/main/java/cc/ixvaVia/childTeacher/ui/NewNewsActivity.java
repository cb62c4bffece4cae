package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.NewsBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Compose school news (from InformationCenterActivity, no extras) or edit it (from
 * ViewNotifyActivity, the NewsBean in "data"). New news goes to publishAdvices with
 * publish_type=news, an edit to saveNewsUrl with its id. Returns 401 with "result" and, when
 * editing, the updated "bean".
 */
public class NewNewsActivity extends BaseActivity {

	public static final String INTENTKEY_DATA = "data";
	private EditText title;
	private EditText content;
	private Button action;
	private NewsBean bean;
	private boolean modify;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_compose);
		title = (EditText) findViewById(R.id.screens_compose_title);
		content = (EditText) findViewById(R.id.screens_compose_content);
		action = (Button) findViewById(R.id.view_title_bar_right_button);
		action.setVisibility(View.VISIBLE);
		action.setText(R.string.screens_send);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		action.setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		bean = (NewsBean) getIntent().getSerializableExtra(INTENTKEY_DATA);
		modify = bean != null;
		TextView tv = (TextView) findViewById(R.id.view_title_bar_title_textview);
		if (modify) {
			title.setText(bean.getTitle());
			content.setText(bean.getDescription());
			tv.setText(R.string.screens_edit_news);
		} else {
			tv.setText(R.string.screens_new_news);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:
				finish();
				break;
			case R.id.view_title_bar_right_button:
				String t = title.getText().toString();
				String c = content.getText().toString();
				if (StringUtils.isEmpty(t) || StringUtils.isEmpty(c)) {
					ToastUtils.showShortToast(this, R.string.screens_input_empty);
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", AppContext.teacherid);
				params.put("school_id", AppContext.school_id);
				params.put("title", t);
				params.put("content", c);
				if (modify) {
					params.put("id", bean.getId());
				} else {
					params.put("publish_type", "news");
				}
				v.setEnabled(false);
				new SendTask().start(params);
				break;
			default:
				break;
		}
	}

	private class SendTask extends BaseTask<Map<String, String>, Void, String> {
		private Map<String, String> netParams;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			netParams = params[0];
			String[] results = NetUtils.postRequest(NewNewsActivity.this, null, null, modify ? URLs.saveNewsUrl : URLs.PUBLISHADVICES, null, netParams, null, true);
			return results[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeLoadDialog();
			action.setEnabled(true);
			if (!StringUtils.isEmpty(result) && result.contains("成功")) {
				ToastUtils.showShortToast(NewNewsActivity.this, modify ? R.string.screens_save_ok : R.string.screens_send_ok);
				Intent intent = new Intent();
				intent.putExtra("result", true);
				if (modify) {
					bean.setTitle(netParams.get("title"));
					bean.setDescription(netParams.get("content"));
					intent.putExtra("bean", bean);
				}
				setResult(401, intent);
				finish();
			} else if (!StringUtils.isEmpty(result)) {
				ToastUtils.showShortToast(NewNewsActivity.this, result);
			} else {
				ToastUtils.showShortToast(NewNewsActivity.this, R.string.screens_send_fail);
			}
		}
	}
}
