package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.NurserySelfNotification;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Compose or edit a school notice (园内通知). The notice comes in "data": a blank one (no id) from
 * NurseryNotificationFragment, an existing one from ViewNotifyActivity. Both are posted to
 * upyuanMessageUrl, an edit with the notice's id. Returns 406 with "result" and the updated
 * "bean".
 */
public class NewNurseryNotificationActivity extends BaseActivity {

	public static final String INTENTKEY_DATA = "data";
	private EditText title;
	private EditText content;
	private Button action;
	private NurserySelfNotification bean;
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
		bean = (NurserySelfNotification) getIntent().getSerializableExtra(INTENTKEY_DATA);
		if (bean == null) {
			bean = new NurserySelfNotification();
		}
		modify = !StringUtils.isEmpty(bean.getId());
		TextView tv = (TextView) findViewById(R.id.view_title_bar_title_textview);
		if (modify) {
			title.setText(bean.getTitle());
			content.setText(bean.getContent());
			tv.setText(R.string.screens_edit_nursery_noti);
		} else {
			tv.setText(R.string.screens_new_nursery_noti);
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
				params.put("token", AppContext.token);
				params.put("userid", AppContext.teacherid);
				params.put("school_id", AppContext.school_id);
				params.put("title", t);
				params.put("content", c);
				if (modify) {
					params.put("id", bean.getId());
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
			String[] results = NetUtils.postRequest(NewNurseryNotificationActivity.this, null, null, URLs.upyuanMessageUrl, null, netParams, null, true);
			return results[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeLoadDialog();
			action.setEnabled(true);
			if (!StringUtils.isEmpty(result) && result.contains("成功")) {
				ToastUtils.showShortToast(NewNurseryNotificationActivity.this, modify ? R.string.screens_save_ok : R.string.screens_send_ok);
				bean.setTitle(netParams.get("title"));
				bean.setContent(netParams.get("content"));
				Intent intent = new Intent();
				intent.putExtra("result", true);
				intent.putExtra("bean", bean);
				setResult(406, intent);
				finish();
			} else if (!StringUtils.isEmpty(result)) {
				ToastUtils.showShortToast(NewNurseryNotificationActivity.this, result);
			} else {
				ToastUtils.showShortToast(NewNurseryNotificationActivity.this, R.string.screens_send_fail);
			}
		}
	}
}
