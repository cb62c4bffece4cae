package cc.ixvaVia.childTeacher.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cc.ixvaVia.childTeacher.R;

/**
 * 校务通知 for a teacher who is not the principal: hosts NurseryNotificationFragment with
 * isBoss=false in nursery_notifi_fl_center (read only, no add button).
 */
public class NurseryNotificationActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_nursery_notification);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void fillData() {
		super.fillData();
		NurseryNotificationFragment fragment = new NurseryNotificationFragment();
		Bundle args = new Bundle();
		args.putBoolean("isBoss", false);
		fragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.nursery_notifi_fl_center, fragment);
		ft.commit();
	}
}
