package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.os.Handler;

import cc.ixvaVia.childTeacher.R;

/**
 * 启动页: shows the logo briefly, then opens LoginActivity and finishes.
 */
public class WelcomeActivity extends BaseActivity {

	private static final long DELAY = 1500;
	private Handler handler = new Handler();
	private Runnable toLogin = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			finish();
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_welcome);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void fillData() {
		super.fillData();
		handler.postDelayed(toLogin, DELAY);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(toLogin);
		super.onDestroy();
	}
}
