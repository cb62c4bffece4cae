package cc.ixvaVia.childTeacher.ui;

import cc.ixvaVia.childTeacher.R;

/**
 * One school notice as a web page: NurseryNotificationFragment passes the Detailsshare page in
 * "weburl".
 */
public class WebNotifiActivity extends BaseWebActivity {

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("weburl");
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.screens_tab_notification);
	}
}
