/*
 * A course list screen: it titles the bar, hides the right button, lets the left button finish,
 * and puts a new CourseListFragment into the course_list_fragment container when data is filled.
 */
package cc.ixvaVia.childTeacher.business.course;

import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.ui.BaseActivity;

public class CourseListActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_course_list);

		findViewById(R.id.view_title_bar_right_button).setVisibility(
				View.INVISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.view_title_bar_title_textview);
		tv_title.setText(R.string.t_course_ui_1);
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

		default:
			break;
		}
	}

	@Override
	protected void fillData() {
		super.fillData();
		CourseListFragment courseListFragment = new CourseListFragment();
		// replace swaps out any fragment already in the container, so only one list fragment is
		// kept there.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.course_list_fragment, courseListFragment)
				.commit();
	}
}
