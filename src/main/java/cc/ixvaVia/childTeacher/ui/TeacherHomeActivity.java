package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.TeacherInfo;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teacher's home page from getTeacherinfoUrl: cover picture, photo, name, e-mail, school of
 * graduation and introduction. Opened with "uid" it shows that colleague; without it, the teacher
 * themself, who can edit the text (TeacherInfoEditActivity, 405) and pick one of the six covers
 * (SelectBkgActivity, 915, saved with upTeacherinfo_bgUrl).
 */
public class TeacherHomeActivity extends BaseActivity {

	private static final int REQUEST_EDIT = 405;
	private static final int REQUEST_BKG = 915;
	private String uid;
	private boolean isSelf;
	private TeacherInfo teacherInfo = new TeacherInfo();
	/** Cover picture, 1 to 6 (assets bkg_top1.jpg .. bkg_top6.jpg). */
	private int bkg = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_teacher_home);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_teacher_home);
		uid = getIntent().getStringExtra("uid");
		isSelf = StringUtils.isEmpty(uid) || uid.equals(AppContext.teacherid);
		if (isSelf) {
			Button edit = (Button) findViewById(R.id.view_title_bar_right_button);
			edit.setVisibility(View.VISIBLE);
			edit.setText(R.string.screens_edit);
			findViewById(R.id.screens_teacher_home_change_bkg).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
		findViewById(R.id.screens_teacher_home_change_bkg).setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		showBkg();
		new GetInfoTask().start();
	}

	private void showInfo(String name, String thumb) {
		((TextView) findViewById(R.id.screens_teacher_home_name)).setText(name);
		if (!StringUtils.isEmpty(thumb)) {
			AppContext.imageLoader.displayImage(thumb + "!t150?_upt=" + StringUtils.makeToUpyunKey_thumb(thumb, "!t150"),
					(ImageView) findViewById(R.id.screens_teacher_home_avatar), AppContext.options_icon);
		}
		showText();
	}

	private void showText() {
		((TextView) findViewById(R.id.screens_teacher_home_email)).setText(
				getString(R.string.screens_email, nonNull(teacherInfo.getEmail())));
		((TextView) findViewById(R.id.screens_teacher_home_graduation)).setText(
				getString(R.string.screens_graduation, nonNull(teacherInfo.getGraduation())));
		((TextView) findViewById(R.id.screens_teacher_home_content)).setText(teacherInfo.getContent());
	}

	private void showBkg() {
		AppContext.imageLoader.displayImage("assets://bkg_top" + bkg + ".jpg",
				(ImageView) findViewById(R.id.screens_teacher_home_bkg));
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:
				finish();
				break;
			case R.id.view_title_bar_right_button: {
				Intent intent = new Intent(this, TeacherInfoEditActivity.class);
				intent.putExtra("teacherInfo", teacherInfo);
				startActivityForResult(intent, REQUEST_EDIT);
				break;
			}
			case R.id.screens_teacher_home_change_bkg: {
				Intent intent = new Intent(this, SelectBkgActivity.class);
				intent.putExtra("index", String.valueOf(bkg));
				startActivityForResult(intent, REQUEST_BKG);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		if (resultCode == REQUEST_EDIT && data.getSerializableExtra("teacherInfo") instanceof TeacherInfo) {
			teacherInfo = (TeacherInfo) data.getSerializableExtra("teacherInfo");
			showText();
		} else if (resultCode == REQUEST_BKG) {
			new SaveBkgTask().start(data.getIntExtra("index", 0) + 1);
		}
	}

	private class GetInfoTask extends BaseTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			Map<String, String> par = new HashMap<String, String>();
			par.put("token", AppContext.token);
			par.put("userid", AppContext.teacherid);
			if (!isSelf) {
				par.put("uid", uid);
			}
			return NetUtils.postRequest(TeacherHomeActivity.this, null, null, URLs.getTeacherinfoUrl, null, par, null, true);
		}

		@Override
		protected void onPostExecute(String[] results) {
			super.onPostExecute(results);
			if (isFinishing()) {
				return;
			}
			if (!"IM_000".equals(results[0])) {
				ToastUtils.showShortToast(TeacherHomeActivity.this, results[1]);
				return;
			}
			try {
				JSONObject d = new JSONObject(results[1]).optJSONArray("data").getJSONObject(0);
				teacherInfo.setEmail(d.optString("email"));
				teacherInfo.setGraduation(d.optString("graduation"));
				teacherInfo.setContent(d.optString("content"));
				int b = d.optInt("bg", 0);
				if (b >= 1 && b <= 6) {
					bkg = b;
					showBkg();
				}
				showInfo(d.optString("name"), d.optString("thumb"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class SaveBkgTask extends BaseTask<Integer, Void, String> {
		private int index;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			index = params[0];
			Map<String, String> par = new HashMap<String, String>();
			par.put("token", AppContext.token);
			par.put("userid", AppContext.teacherid);
			par.put("bg", String.valueOf(index));
			return NetUtils.postRequest(TeacherHomeActivity.this, null, null, URLs.upTeacherinfo_bgUrl, null, par, null, true)[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeLoadDialog();
			if (!StringUtils.isEmpty(result) && result.contains("成功")) {
				bkg = index;
				showBkg();
			} else if (!StringUtils.isEmpty(result)) {
				ToastUtils.showShortToast(TeacherHomeActivity.this, result);
			}
		}
	}
}
