/*
 * Hosts one course's detail screen, switching one container between the reservation tab (0),
 * sign-in tab (1) and detail tab (2), and an add-reservation page (3) opened from the title bar's
 * right button. Each fragment is created on first use, cached by position, then shown or hidden
 * rather than replaced. Only page 3 goes on the back stack and never becomes the selected or last
 * fragment, so popping it reveals the tab beneath. When the stack empties, reservations collected
 * in a shared set are handed to the reservation tab. On finish, the reservation count is returned
 * as the extra "count".
 */
package cc.ixvaVia.childTeacher.business.course;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.business.course.reserve.AddReserveFragment;
import cc.ixvaVia.childTeacher.business.course.reserve.ReserveFragment;
import cc.ixvaVia.childTeacher.business.course.reserve.ReserveInfo;
import cc.ixvaVia.childTeacher.business.course.signin.CourseSigninFragment;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.ui.BaseActivity;
import cc.ixvaVia.childTeacher.ui.BaseFragment;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;

import java.io.Serializable;
import java.util.HashSet;

public class CourseDetailActivity extends BaseActivity implements
		FragmentManager.OnBackStackChangedListener {
	private Button btn_right;
	/**
	 * Keyed by position 0 to 3; entry 3 is dropped whenever the back stack empties, so each
	 * opening of page 3 builds a new fragment.
	 */
	private SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
	private Course course;
	/**
	 * Starts at -1 so the first switchFragment(0) call passes the "same position" guard.
	 */
	private int selectedPosition = -1;
	private BaseFragment lastFragment;
	private TextView tv_title;
	/**
	 * Copy of the back stack size, kept by onBackStackChanged; the left button pops page 3 while
	 * it is above zero instead of finishing.
	 */
	private int backStackEntryCount;
	/**
	 * Handed by reference to the add-reservation fragment, which fills it; emptied when page 3
	 * reopens and after its contents are passed to the reservation tab.
	 */
	private HashSet<ReserveInfo> addReserves;
	/**
	 * Once false it stays false, since showTopRightView only recomputes while it is true, so after
	 * class end the right button stays hidden for this activity.
	 */
	private boolean isbeforeDateTime = true;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_course_detail);
		tv_title = (TextView) findViewById(R.id.view_title_bar_title_textview);
		tv_title.setText(R.string.t_course_ui_2);
		btn_right = (Button) findViewById(R.id.view_title_bar_right_button);
		btn_right.setText(null);
		btn_right
				.setBackgroundResource(R.drawable.selector_daycomment_drafts_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		showTopRightView();
	}

	private void showTopRightView() {
		if (isbeforeDateTime && course != null) {
			// classend is in seconds; multiplying by 1000 gives milliseconds.
			isbeforeDateTime = DateTimeUtil.beforeDateTime(course.classend
					* 1000L);
			if (isbeforeDateTime) {
				btn_right.setVisibility(View.VISIBLE);
			} else {
				btn_right.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void setListener() {
		btn_right.setOnClickListener(this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			if (backStackEntryCount > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}
			break;
		case R.id.course_header_tv1:
			switchFragment(0);
			break;
		case R.id.course_header_tv2:
			switchFragment(1);
			break;
		case R.id.course_header_tv3:
			switchFragment(2);
			break;
		case R.id.view_title_bar_right_button:
			switchFragment(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void fillData() {
		super.fillData();
		Serializable serializable = getIntent().getSerializableExtra(
				Constants.INTENTKEY_DATA);
		if (serializable != null && serializable instanceof Course) {
			course = (Course) serializable;
		}
		// With no Course in the intent, switchFragment does nothing and the container stays empty.
		switchFragment(0);
	}

	private void switchFragment(int position) {
		// Tapping the tab already shown does nothing; page 3 never sets selectedPosition, so the
		// guard compares against the tab beneath it.
		if (course != null && selectedPosition != position) {

			if (position == 0) {
				showTopRightView();
			} else {
				if (position == 3) {
					// The set is reused; clearing it makes each add-reservation session start
					// empty.
					if (addReserves == null) {
						addReserves = new HashSet<ReserveInfo>();
					} else {
						addReserves.clear();
					}
				}
				btn_right.setVisibility(View.INVISIBLE);
			}

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			BaseFragment fragment = fragments.get(position);
			if (fragment == null) {
				switch (position) {
				case 0:
					fragment = new ReserveFragment();
					((ReserveFragment) fragment).setCourse(course);
					break;
				case 1:
					fragment = new CourseSigninFragment();
					((CourseSigninFragment) fragment).setCourse(course);
					// Links the sign-in and reservation tabs both ways, but only when the
					// reservation tab already exists, which fillData ensures by opening tab 0
					// first.
					BaseFragment reserveFragmen = fragments.get(0);
					if (reserveFragmen != null
							&& reserveFragmen instanceof ReserveFragment) {
						((ReserveFragment) reserveFragmen)
								.setReserveChangeListener((CourseSigninFragment) fragment);
						((CourseSigninFragment) fragment)
								.setCourseSigninChangeListener((ReserveFragment) reserveFragmen);
					}

					break;
				case 2:
					fragment = new CourseDetailFragment();
					((CourseDetailFragment) fragment).setCourse(course);
					break;
				case 3:
					fragment = new AddReserveFragment();
					((AddReserveFragment) fragment).setCourse(course);
					((AddReserveFragment) fragment).setAddReserves(addReserves);
					break;
				default:
					break;
				}
				fragments.put(position, fragment);
				transaction.add(R.id.course_detail_fl, fragment);
				// Only page 3 is put on the back stack, so the back key or left button can pop it;
				// popping reverses this transaction, removing page 3 and re-showing the hidden
				// tab.
				if (position == 3) {
					transaction.addToBackStack(position + "");
				}

			} else {
				transaction.show(fragment);
			}

			if (lastFragment != null && lastFragment.isAdded()
					&& lastFragment.isVisible()) {
				transaction.hide(lastFragment);
			}

			transaction.commit();

			// lastFragment keeps pointing at the tab under page 3, so later tab switches hide that
			// tab, not page 3.
			if (position != 3) {
				selectedPosition = position;
				lastFragment = fragment;
			}
		}
	}

	@Override
	public void onBackStackChanged() {
		backStackEntryCount = getSupportFragmentManager()
				.getBackStackEntryCount();
		if (backStackEntryCount == 0) {
			// Popping removed fragment 3 from the manager, so its cached entry must go too or a
			// later switch would only show a detached fragment.
			fragments.remove(3);
			tv_title.setText(R.string.t_course_ui_2);
			showTopRightView();
			// Reservations added on page 3 are merged into the reservation tab, then the set is
			// cleared so they are not merged twice.
			if (addReserves != null && addReserves.size() > 0) {
				BaseFragment fragment = fragments.get(0);
				if (fragment != null && fragment instanceof ReserveFragment) {
					((ReserveFragment) fragment).addReserves(addReserves);
				}
				addReserves.clear();
			}
		} else {
			// Any non-zero count means page 3 is on top: title changes and the right button is
			// hidden.
			tv_title.setText(R.string.t_course_ui_8);
			btn_right.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		BaseFragment fragment = fragments.get(0);
		if (fragment != null && fragment instanceof ReserveFragment) {
			// "count" is only put when the reservation tab exists; the result is RESULT_OK either
			// way.
			intent.putExtra("count", ((ReserveFragment) fragment)
					.getReserveCount());
		}
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (addReserves != null) {
			addReserves.clear();
		}
		fragments.clear();
		super.onDestroy();
	}
}
