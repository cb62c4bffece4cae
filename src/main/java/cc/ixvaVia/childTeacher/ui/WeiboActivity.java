package cc.ixvaVia.childTeacher.ui;

import cc.ixvaVia.childTeacher.R;

/**
 * Settings "weibo": the official Weibo page in the in-app browser. The tree holds no address for
 * it, so WEIBO_URL is a placeholder to be set to the real page.
 */
public class WeiboActivity extends BaseWebActivity {

	private static final String WEIBO_URL = "http://weibo.example/";

	@Override
	protected String getUrl() {
		return WEIBO_URL;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.screens_weibo);
	}
}
