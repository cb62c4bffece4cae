package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.NurserySelfNotification;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.util.Map;

/**
 * Compose or edit a school notice (园内通知). The notice comes in "data": a blank one (no id) from
 * NurseryNotificationFragment, an existing one from ViewNotifyActivity. Both are posted to
 * upyuanMessageUrl, an edit with the notice's id. Returns 406 with "result" and the updated
 * "bean".
 */
public class NewNurseryNotificationActivity extends ComposeActivity {

	public static final String INTENTKEY_DATA = "data";
	private NurserySelfNotification bean;

	@Override
	protected void fillData() {
		super.fillData();
		bean = (NurserySelfNotification) getIntent().getSerializableExtra(INTENTKEY_DATA);
		if (bean == null) {
			bean = new NurserySelfNotification();
		}
		modify = !StringUtils.isEmpty(bean.getId());
		TextView tv = (TextView) findViewById(R.id.view_title_bar_title_textview);
		if (modify) {
			title.setText(bean.getTitle());
			content.setText(bean.getContent());
			tv.setText(R.string.screens_edit_nursery_noti);
		} else {
			tv.setText(R.string.screens_new_nursery_noti);
		}
	}

	@Override
	protected String getUrl() {
		return URLs.upyuanMessageUrl;
	}

	@Override
	protected void putParams(Map<String, String> params) {
		params.put("token", AppContext.token);
		if (modify) {
			params.put("id", bean.getId());
		}
	}

	@Override
	protected int putResult(Intent intent, Map<String, String> netParams) {
		bean.setTitle(netParams.get("title"));
		bean.setContent(netParams.get("content"));
		intent.putExtra("bean", bean);
		return 406;
	}
}
