package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.NewsBean;
import cc.ixvaVia.childTeacher.constant.URLs;

import java.util.Map;

/**
 * Compose school news (from InformationCenterActivity, no extras) or edit it (from
 * ViewNotifyActivity, the NewsBean in "data"). New news goes to publishAdvices with
 * publish_type=news, an edit to saveNewsUrl with its id. Returns 401 with "result" and, when
 * editing, the updated "bean".
 */
public class NewNewsActivity extends ComposeActivity {

	public static final String INTENTKEY_DATA = "data";
	private NewsBean bean;

	@Override
	protected void fillData() {
		super.fillData();
		bean = (NewsBean) getIntent().getSerializableExtra(INTENTKEY_DATA);
		modify = bean != null;
		TextView tv = (TextView) findViewById(R.id.view_title_bar_title_textview);
		if (modify) {
			title.setText(bean.getTitle());
			content.setText(bean.getDescription());
			tv.setText(R.string.screens_edit_news);
		} else {
			tv.setText(R.string.screens_new_news);
		}
	}

	@Override
	protected String getUrl() {
		return modify ? URLs.saveNewsUrl : URLs.PUBLISHADVICES;
	}

	@Override
	protected void putParams(Map<String, String> params) {
		if (modify) {
			params.put("id", bean.getId());
		} else {
			params.put("publish_type", "news");
		}
	}

	@Override
	protected int putResult(Intent intent, Map<String, String> netParams) {
		if (modify) {
			bean.setTitle(netParams.get("title"));
			bean.setDescription(netParams.get("content"));
			intent.putExtra("bean", bean);
		}
		return 401;
	}
}
