package cc.ixvaVia.childTeacher.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cc.ixvaVia.childTeacher.R;

/**
 * 园务通知 for a teacher who is not the principal: tabs, as in NurseryManageActivity, swap
 * LookDynamicFragment (the school's published dynamics) and NurseryNotificationFragment with
 * isBoss=false (read only, no add button) into nursery_notifi_fl_center. Notices open first.
 */
public class NurseryNotificationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup tabs;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_nursery_notification);
		tabs = (RadioGroup) findViewById(R.id.screens_nursery_manage_tabs);
	}

	@Override
	protected void setListener() {
		tabs.setOnCheckedChangeListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		tabs.check(R.id.screens_nursery_manage_tab_notification);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment;
		if (checkedId == R.id.screens_nursery_manage_tab_dynamic) {
			fragment = new LookDynamicFragment();
		} else {
			fragment = new NurseryNotificationFragment();
			Bundle args = new Bundle();
			args.putBoolean("isBoss", false);
			fragment.setArguments(args);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.nursery_notifi_fl_center, fragment);
		ft.commit();
	}
}
