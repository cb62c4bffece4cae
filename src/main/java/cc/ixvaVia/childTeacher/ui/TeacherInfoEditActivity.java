/*
 * Edits a teacher's email, graduation school and extra information. fillData loads the TeacherInfo
 * passed as the "teacherInfo" extra, or a new empty one, into three fields. The save button checks
 * the fields in order and shakes and focuses the first bad one; otherwise it runs SendTeacherInfo.
 * That task shows a loading dialog, copies the values into the shared teacherInfo, adds token and
 * user id from AppContext and posts them to URLs.upTeacherinfoUrl. A reply containing "成功" returns
 * the updated object to the caller with result code 405; any other reply is shown in the screen's
 * prompt area.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.TeacherInfo;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 老师信息编辑
 *
 */
public class TeacherInfoEditActivity extends BaseActivity {

	private Button action;
	private EditText et_3;
	private EditText et_4;
	private EditText et_5;

	/**
	 * Never null after fillData; the background task writes the edited values into this same
	 * object before the upload, so it holds them whether or not the server accepts them.
	 */
	private TeacherInfo teacherInfo;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_teacher_info_edit);
		action = (Button) findViewById(R.id.view_title_bar_right_button);
		TextView title = (TextView) findViewById(R.id.view_title_bar_title_textview);
		title.setText(R.string.t_teacher_ui_8);
		et_3 = (EditText) findViewById(R.id.teacher_info_edit_et3);
		et_4 = (EditText) findViewById(R.id.teacher_info_edit_et4);
		et_5 = (EditText) findViewById(R.id.teacher_info_edit_et5);
		action.setBackgroundDrawable(null);
		action.setText("保存");
	}

	@Override
	protected void setListener() {
		action.setOnClickListener(this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		if (getIntent() != null) {
			Serializable serializable = getIntent().getSerializableExtra(
					"teacherInfo");
			// The extra is used only if it is a TeacherInfo; anything else falls through to a new
			// empty object below.
			if (serializable != null && serializable instanceof TeacherInfo) {
				teacherInfo = (TeacherInfo) serializable;
			}
		}
		if (teacherInfo == null) {
			teacherInfo = new TeacherInfo();
		}
		et_3.setText(teacherInfo.getEmail());
		et_4.setText(teacherInfo.getGraduation());
		et_5.setText(teacherInfo.getContent());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		case R.id.view_title_bar_right_button:
			// 发送内容
			Animation localAnimation = AnimationUtils.loadAnimation(this,
					R.anim.cycle_shake);
			// 邮箱
			boolean check = StringUtils.isEmpty(et_3.getText().toString());
			// The non-short-circuit | evaluates both tests; the email fails if it is empty or is
			// rejected by StringUtils.isEmail.
			if (check | !StringUtils.isEmail(et_3.getText().toString())) {
				et_3.startAnimation(localAnimation);
				et_3.requestFocus();
			}// 毕业院校
			else if (StringUtils.isEmpty(et_4.getText().toString())) {
				et_4.startAnimation(localAnimation);
				et_4.requestFocus();
			}
			// 附加信息
			else if (StringUtils.isEmpty(et_5.getText().toString())) {
				et_5.startAnimation(localAnimation);
				et_5.requestFocus();
			} else {
				// Insertion order is email, graduation, content, followed by token and userid,
				// which doInBackground adds to this same map.
				Map<String, String> value = new LinkedHashMap<String, String>();
				value.put("email", et_3.getText().toString());
				value.put("graduation", et_4.getText().toString());
				value.put("content", et_5.getText().toString());
				// This local name hides the teacherInfo field only inside this branch; the task
				// still writes to the field.
				SendTeacherInfo teacherInfo = new SendTeacherInfo();
				teacherInfo.start(value);
			}
			break;

		default:
			break;
		}
	}

	// 发送老师基本信息
	class SendTeacherInfo extends BaseTask<Map<String, String>, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			// Runs on the background thread and mutates the field that onPostExecute later sends
			// back on the UI thread.
			teacherInfo.setEmail(params[0].get("email"));
			teacherInfo.setGraduation(params[0].get("graduation"));
			teacherInfo.setContent(params[0].get("content"));
			params[0].put("token", AppContext.token);
			params[0].put("userid", AppContext.teacherid);
			String[] NetResule = NetUtils.postRequest(
					TeacherInfoEditActivity.this, null, null,
					URLs.upTeacherinfoUrl, null, params[0], null, true);
			// Only element 1 of the returned array is used as the reply text; an empty value is
			// treated as a failure in onPostExecute.
			String NetRequestResule = NetResule[1];
			return NetRequestResule;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply shows the general t_general_msg_12 message instead of server text.
			if (StringUtils.isEmpty(result)) {
				closeLoadDialog();
				Crouton.cancelAllCroutons();
				Crouton.showText(TeacherInfoEditActivity.this,
						R.string.t_general_msg_12, Style.INFO,
						R.id.teacher_info_edit_fl_prompt);
			} else {
				// Success is detected by a substring match on the reply text, not by a status
				// code.
				if (result.contains("成功")) {
					closeLoadDialog();
					// 保存成功后返回老师详情界面
					Intent intent = new Intent();
					intent.putExtra("teacherInfo", teacherInfo);
					// The caller receives result code 405 together with the updated TeacherInfo
					// under the same "teacherInfo" key that fillData reads.
					setResult(405, intent);
					finish();
				} else {
					closeLoadDialog();
					// Clears any earlier prompt so the new reply text replaces it instead of
					// queueing behind it.
					Crouton.cancelAllCroutons();
					Crouton.showText(TeacherInfoEditActivity.this, result,
							Style.INFO, R.id.teacher_info_edit_fl_prompt);
				}
			}
		}
	}
}
