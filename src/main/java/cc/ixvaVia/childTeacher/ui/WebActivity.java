package cc.ixvaVia.childTeacher.ui;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.constant.URLs;

/**
 * Home grid item 3: opened without extras, it shows the site page URLs.beiwaUrl.
 */
public class WebActivity extends BaseWebActivity {

	@Override
	protected String getUrl() {
		return URLs.beiwaUrl;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.screens_web);
	}
}
