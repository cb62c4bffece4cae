/*
 * Fills in InfoListFragment's hooks for class notifications: the list URL, a cache file per user,
 * a fastjson parser for each ClassNotification row, the row binding and the screen to open. A
 * tapped item goes to ViewNotifyActivity together with TABLE, under request code 402. The row's
 * time is the item's input time, formatted by DateTimeUtil.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassNotification;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;

import com.alibaba.fastjson.JSON;

/**
 * Page 2 of InformationCenterActivity, under the "notify" title: the class notifications
 * (ClassNotification) from lookMessageUrl. Items open ViewNotifyActivity; NewNotifyActivity (402)
 * refreshes it through refreshNewData.
 */
public class EventFragment extends InfoListFragment<ClassNotification> {
	/**
	 * Sent with every opened item under ViewNotifyActivity.INTENTKEY_EVENT_TABLE.
	 */
	public static final String TABLE = "v9_yp_message";

	@Override
	protected String getUrl() {
		return URLs.lookMessageUrl;
	}

	@Override
	protected String getCachePath() {
		// Including the username gives each account on the device its own cached list.
		return AppContext.PATH_ClassNotification + AppContext.username + ".json";
	}

	@Override
	protected ClassNotification parseItem(String str) {
		return JSON.parseObject(str, ClassNotification.class);
	}

	@Override
	protected void openItem(ClassNotification item) {
		Intent i = new Intent(activity, ViewNotifyActivity.class);
		i.putExtra(ViewNotifyActivity.INTENTKEY_NOTIFY, item);
		i.putExtra(ViewNotifyActivity.INTENTKEY_EVENT_TABLE, TABLE);
		// Started from the fragment, so the 402 result comes back to this fragment's
		// onActivityResult.
		startActivityForResult(i, 402);
	}

	@Override
	protected void showItem(View convertView, ClassNotification cn) {
		((TextView) convertView.findViewById(R.id.screens_info_item_title)).setText(cn.getTitle());
		((TextView) convertView.findViewById(R.id.screens_info_item_content)).setText(cn.getDescription());
		((TextView) convertView.findViewById(R.id.screens_info_item_time)).setText(DateTimeUtil.parseTimestampToDateTime(cn.getInputtime()));
	}
}
