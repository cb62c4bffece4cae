/*
 * Plugs a mixed feed into InfoListFragment, which fetches and caches the pages, calls parseItem
 * once per JSON item, showItem for each row and openItem on a click. The three hooks must agree on
 * the concrete classes. parseItem picks the class from "type". showItem and openItem branch by
 * instanceof on that class. parseItem yields only EventRegistration, NewsBean or
 * ClassNotification, so the final else branch in both is reached only by ClassNotification.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassNotification;
import cc.ixvaVia.childTeacher.bean.EventRegistration;
import cc.ixvaVia.childTeacher.bean.NewsBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 0 of InformationCenterActivity: the blended feed from lookHomeUrl (blendContent). An item's
 * "type" tells its kind: "message" is a ClassNotification, "news" a NewsBean, and anything else an
 * event (EventRegistration, whose type is its sign-up mode). Items open ViewNotifyActivity or
 * ViewEventActivity with the table of their own tab.
 */
public class FirstPageFragment extends InfoListFragment<Object> {

	@Override
	protected String getUrl() {
		return URLs.lookHomeUrl;
	}

	@Override
	protected String getCachePath() {
		// One cache file per logged-in user. For example, username "t01" gives PATH_Home +
		// "t01.json", so each account reads back its own first page.
		return AppContext.PATH_Home + AppContext.username + ".json";
	}

	@Override
	protected Object parseItem(String str) throws JSONException {
		// optString gives "" when "type" is absent, so an untyped item falls to the
		// EventRegistration branch. Malformed text throws JSONException here, and parserData
		// catches it: the items parsed before it are kept and the rest of the page is skipped.
		String type = new JSONObject(str).optString("type");
		if ("news".equals(type)) {
			return JSON.parseObject(str, NewsBean.class);
		} else if ("message".equals(type)) {
			return JSON.parseObject(str, ClassNotification.class);
		} else {
			return JSON.parseObject(str, EventRegistration.class);
		}
	}

	@Override
	protected void openItem(Object item) {
		Intent i;
		int requestCode;
		if (item instanceof EventRegistration) {
			i = new Intent(activity, ViewEventActivity.class);
			i.putExtra(ViewEventActivity.INTENTKEY_EVENT, (EventRegistration) item);
			i.putExtra(ViewEventActivity.INTENTKEY_EVENT_TABLE, ClassNotifyFragment.TABLE);
			requestCode = 403;
		} else if (item instanceof NewsBean) {
			i = new Intent(activity, ViewNotifyActivity.class);
			i.putExtra(ViewNotifyActivity.INTENTKEY_NOTIFY, (NewsBean) item);
			i.putExtra(ViewNotifyActivity.INTENTKEY_EVENT_TABLE, NewsFragment.TABLE);
			requestCode = 401;
		} else {
			i = new Intent(activity, ViewNotifyActivity.class);
			i.putExtra(ViewNotifyActivity.INTENTKEY_NOTIFY, (ClassNotification) item);
			i.putExtra(ViewNotifyActivity.INTENTKEY_EVENT_TABLE, EventFragment.TABLE);
			requestCode = 402;
		}
		// InfoListFragment.onActivityResult does not look at the request code; any result whose
		// "result" extra is true reloads this list.
		startActivityForResult(i, requestCode);
	}

	@Override
	protected void showItem(View convertView, Object item) {
		// The list holds Object, so each branch casts to its own class to read the same two
		// fields.
		String title;
		String content;
		if (item instanceof EventRegistration) {
			title = ((EventRegistration) item).getTitle();
			content = ((EventRegistration) item).getDescription();
		} else if (item instanceof NewsBean) {
			title = ((NewsBean) item).getTitle();
			content = ((NewsBean) item).getDescription();
		} else {
			title = ((ClassNotification) item).getTitle();
			content = ((ClassNotification) item).getDescription();
		}
		((TextView) convertView.findViewById(R.id.screens_info_item_title)).setText(title);
		((TextView) convertView.findViewById(R.id.screens_info_item_content)).setText(content);
	}
}
