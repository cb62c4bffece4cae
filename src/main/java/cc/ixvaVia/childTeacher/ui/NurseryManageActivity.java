/*
 * initView loads the layout, setListener hooks the RadioGroup, and fillData checks the dynamics
 * tab, whose change event puts the first fragment in place. After that, each newly checked tab
 * replaces the fragment in the center frame. The static instance is set before super.onCreate runs
 * and is cleared in onDestroy only while it still points at this activity.
 */
package cc.ixvaVia.childTeacher.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.util.LogUtils;

/**
 * 园长管理: the principal's screen. Tabs at the bottom swap DynamicManageFragment,
 * AttendanceManageFragment and NurseryNotificationFragment (isBoss=true) into
 * nursery_manage_fl_center. The fragments close this screen through the static instance.
 */
public class NurseryManageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	public static NurseryManageActivity instance;
	private RadioGroup tabs;
	/**
	 * -1 matches no resource id, so the first checked tab always builds a fragment.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_nursery_manage);
		tabs = (RadioGroup) findViewById(R.id.screens_nursery_manage_tabs);
	}

	@Override
	protected void setListener() {
		tabs.setOnCheckedChangeListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		tabs.check(R.id.screens_nursery_manage_tab_dynamic);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking the tab that is already shown keeps its fragment instead of rebuilding it.
		if (checkedId == currentTab) {
			return;
		}
		currentTab = checkedId;
		Fragment fragment;
		// The add button belongs to the notices tab; NurseryNotificationFragment shows it again.
		findViewById(R.id.yuanwu_addrelative).setVisibility(View.GONE);
		switch (checkedId) {
			case R.id.screens_nursery_manage_tab_attendance:
				fragment = new AttendanceManageFragment();
				break;
			case R.id.screens_nursery_manage_tab_notification:
				fragment = new NurseryNotificationFragment();
				Bundle args = new Bundle();
				args.putBoolean("isBoss", true);
				fragment.setArguments(args);
				break;
			default:
				fragment = new DynamicManageFragment();
				break;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.nursery_manage_fl_center, fragment);
		try {
			// commit throws IllegalStateException if the activity has already saved its state. The
			// error is logged and that tab change is dropped, while currentTab already holds the
			// new id.
			ft.commit();
		} catch (Exception e) {
			LogUtils.e("NurseryManageActivity", e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		// A newer screen may have replaced the static reference; clearing it only when it is this
		// one leaves the newer one reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
