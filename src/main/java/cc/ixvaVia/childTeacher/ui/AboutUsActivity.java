/*
 * Shows the about screen: it sets the title text and fills the version line from the installed
 * package's versionName, and the back button finishes the activity.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;

/**
 * Settings "about us": the app name, its version and a short description.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_about_us);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_about_us);
		try {
			// If the package lookup fails, the version view keeps whatever text the layout gives
			// it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.screens_about_version)).setText(getString(R.string.screens_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class's click handling runs first.
		super.onClick(v);
		if (v.getId() == R.id.view_title_bar_left_button) {
			finish();
		}
	}
}
