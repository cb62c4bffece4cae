/*
 * Shows one day's attendance counts, built from the DayInfo and time passed in the intent. When
 * either missing-sign list is tapped, it opens LookSignInActivity with a title, a list url and
 * that same time.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.DayInfo;
import cc.ixvaVia.childTeacher.constant.URLs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One day's school attendance for the principal ("dayInfo", "timeLong" in ms): the counts, and the
 * lists of children not signed in or not signed out, shown by LookSignInActivity from
 * getNosgininUrl and getNosginoutUrl.
 */
public class AttendanceDetailActivity extends BaseActivity {

	private DayInfo dayInfo;
	/**
	 * Milliseconds since the epoch; also forwarded to LookSignInActivity.
	 */
	private long timeLong;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_attendance_detail);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_attendance_detail);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.screens_attendance_detail_no_sign_in).setOnClickListener(this);
		findViewById(R.id.screens_attendance_detail_no_sign_out).setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		dayInfo = (DayInfo) getIntent().getSerializableExtra("dayInfo");
		// Without the extra the current time is used, so the date shown is today.
		timeLong = getIntent().getLongExtra("timeLong", System.currentTimeMillis());
		if (dayInfo == null) {
			// An empty DayInfo keeps the screen from failing when the extra is missing.
			dayInfo = new DayInfo();
		}
		StringBuilder sb = new StringBuilder();
		// Each line is one formatted string resource, and the lines are joined by newlines in a
		// single text view.
		sb.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeLong))).append("\n");
		sb.append(getString(R.string.screens_baby_count, dayInfo.getBabycount())).append("\n");
		sb.append(getString(R.string.screens_parent_count, dayInfo.getParentcount())).append("\n");
		sb.append(getString(R.string.screens_sign_in, dayInfo.getSgin_in())).append("\n");
		sb.append(getString(R.string.screens_sign_out, dayInfo.getSgin_out())).append("\n");
		// Derived: 30 children with 25 signed in gives 5 not signed in.
		sb.append(getString(R.string.screens_no_sign_in, dayInfo.getBabycount() - dayInfo.getSgin_in())).append("\n");
		// Counts those signed in but not out: 25 in and 20 out gives 5.
		sb.append(getString(R.string.screens_no_sign_out, dayInfo.getSgin_in() - dayInfo.getSgin_out()));
		((TextView) findViewById(R.id.screens_attendance_detail_counts)).setText(sb.toString());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:
				finish();
				break;
			case R.id.screens_attendance_detail_no_sign_in:
				lookSignIn(getString(R.string.screens_look_no_sign_in), URLs.getNosgininUrl);
				break;
			case R.id.screens_attendance_detail_no_sign_out:
				lookSignIn(getString(R.string.screens_look_no_sign_out), URLs.getNosginoutUrl);
				break;
			default:
				break;
		}
	}

	private void lookSignIn(String title, String url) {
		Intent intent = new Intent(this, LookSignInActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		// The same day is passed on, so the list matches the counts shown here.
		intent.putExtra("timeLong", timeLong);
		startActivity(intent);
		// Slides the new screen in from the right.
		overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
	}
}
