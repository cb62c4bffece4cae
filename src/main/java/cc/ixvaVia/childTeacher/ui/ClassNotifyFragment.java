/*
 * Fills in InfoListFragment's hooks for parent-child events: the list URL, a cache file per user,
 * a fastjson parser for each EventRegistration row, the row binding and the screen to open. A
 * tapped item goes to ViewEventActivity together with TABLE, under request code 403.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.EventRegistration;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;

import com.alibaba.fastjson.JSON;

/**
 * Page 3 of InformationCenterActivity, under the "event" title: the parent-child events
 * (EventRegistration) from lookActivityUrl. Items open ViewEventActivity; NewEventActivity (403)
 * refreshes it through refreshNewData.
 */
public class ClassNotifyFragment extends InfoListFragment<EventRegistration> {
	/**
	 * Sent with every opened item under ViewEventActivity.INTENTKEY_EVENT_TABLE.
	 */
	public static final String TABLE = "v9_yp_activity";

	@Override
	protected String getUrl() {
		return URLs.lookActivityUrl;
	}

	@Override
	protected String getCachePath() {
		// Including the username gives each account on the device its own cached list.
		return AppContext.PATH_EventRegistration + AppContext.username + ".json";
	}

	@Override
	protected EventRegistration parseItem(String str) {
		return JSON.parseObject(str, EventRegistration.class);
	}

	@Override
	protected void openItem(EventRegistration item) {
		Intent i = new Intent(activity, ViewEventActivity.class);
		i.putExtra(ViewEventActivity.INTENTKEY_EVENT, item);
		i.putExtra(ViewEventActivity.INTENTKEY_EVENT_TABLE, TABLE);
		// Started from the fragment, so the 403 result comes back to this fragment's
		// onActivityResult.
		startActivityForResult(i, 403);
	}

	@Override
	protected void showItem(View convertView, EventRegistration cn) {
		((TextView) convertView.findViewById(R.id.screens_info_item_title)).setText(cn.getTitle());
		((TextView) convertView.findViewById(R.id.screens_info_item_content)).setText(cn.getDescription());
		((TextView) convertView.findViewById(R.id.screens_info_item_time)).setText(cn.getStime() + " - " + cn.getMtime());
	}
}
