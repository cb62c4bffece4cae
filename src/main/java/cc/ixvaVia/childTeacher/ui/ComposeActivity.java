package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen composing or editing a title and a content (screens_activity_compose): the send button
 * posts both, with the teacher and school, to the subclass's URL and returns the result to the
 * caller. Subclasses fill the fields and the title bar in fillData, setting modify when editing.
 */
public abstract class ComposeActivity extends BaseActivity {

	protected EditText title;
	protected EditText content;
	private Button action;
	protected boolean modify;

	/** The URL the text is posted to. */
	protected abstract String getUrl();

	/** Adds the subclass's own parameters to the ones sent. */
	protected abstract void putParams(Map<String, String> params);

	/** After a successful post: adds to the result intent and gives the result code. */
	protected abstract int putResult(Intent intent, Map<String, String> netParams);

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
				putParams(params);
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
			String[] results = NetUtils.postRequest(ComposeActivity.this, null, null, getUrl(), null, netParams, null, true);
			return results[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeLoadDialog();
			action.setEnabled(true);
			if (!StringUtils.isEmpty(result) && result.contains("成功")) {
				ToastUtils.showShortToast(ComposeActivity.this, modify ? R.string.screens_save_ok : R.string.screens_send_ok);
				Intent intent = new Intent();
				intent.putExtra("result", true);
				setResult(putResult(intent, netParams), intent);
				finish();
			} else if (!StringUtils.isEmpty(result)) {
				ToastUtils.showShortToast(ComposeActivity.this, result);
			} else {
				ToastUtils.showShortToast(ComposeActivity.this, R.string.screens_send_fail);
			}
		}
	}
}
