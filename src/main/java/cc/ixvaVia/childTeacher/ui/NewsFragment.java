/*
 * Supplies the school-news hooks of InfoListFragment: the URL, a per-user cache file under
 * PATH_News, fastjson parsing of each item, the row binding and the screen a tap opens.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.NewsBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;

import com.alibaba.fastjson.JSON;

/**
 * Page 1 of InformationCenterActivity: the school news (NewsBean) from lookNewsUrl. Items open
 * ViewNotifyActivity; NewNewsActivity (401) refreshes it through refreshNewData.
 */
public class NewsFragment extends InfoListFragment<NewsBean> {
	/**
	 * Sent to ViewNotifyActivity as the item's table, here and for news items opened from
	 * FirstPageFragment.
	 */
	public static final String TABLE = "v9_yp_news";

	@Override
	protected String getUrl() {
		return URLs.lookNewsUrl;
	}

	@Override
	protected String getCachePath() {
		return AppContext.PATH_News + AppContext.username + ".json";
	}

	@Override
	protected NewsBean parseItem(String str) {
		return JSON.parseObject(str, NewsBean.class);
	}

	@Override
	protected void openItem(NewsBean item) {
		Intent i = new Intent(activity, ViewNotifyActivity.class);
		i.putExtra(ViewNotifyActivity.INTENTKEY_NOTIFY, item);
		i.putExtra(ViewNotifyActivity.INTENTKEY_EVENT_TABLE, TABLE);
		// The base class refreshes on any result whose "result" extra is true, whatever the
		// request code.
		startActivityForResult(i, 401);
	}

	/**
	 * The time view is cleared on every bind, so a recycled row never keeps an earlier time.
	 */
	@Override
	protected void showItem(View convertView, NewsBean cn) {
		((TextView) convertView.findViewById(R.id.screens_info_item_title)).setText(cn.getTitle());
		((TextView) convertView.findViewById(R.id.screens_info_item_content)).setText(cn.getDescription());
		((TextView) convertView.findViewById(R.id.screens_info_item_time)).setText("");
	}
}
