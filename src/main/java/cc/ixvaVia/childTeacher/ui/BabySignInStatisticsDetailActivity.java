/*
 * Reads a Statistics row and a month timestamp from the launching intent, then fills in the
 * child's name, a line combining the month and the day count, and an optional thumbnail.
 * BaseActivity calls initView, setListener and fillData in that order, so every view lookup in
 * fillData finds an inflated layout.
 */
package cc.ixvaVia.childTeacher.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.Statistics;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One child's attendance for the month shown in BabySignInStatisticsActivity: the child ("bean",
 * a Statistics row) and the month ("time", ms).
 */
public class BabySignInStatisticsDetailActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_statistics_detail);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_statistics_detail);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		Statistics bean = (Statistics) getIntent().getSerializableExtra("bean");
		// Without a "time" extra the current month is shown.
		long time = getIntent().getLongExtra("time", System.currentTimeMillis());
		// With no bean the layout keeps its default texts, but the title and the back button still
		// work.
		if (bean == null) {
			return;
		}
		((TextView) findViewById(R.id.screens_statistics_detail_name)).setText(bean.getTitle());
		// The pattern gives a four-digit year, a dash and a two-digit month, using the device's
		// default time zone.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date(time));
		((TextView) findViewById(R.id.screens_statistics_detail_days)).setText(
				getString(R.string.screens_statistics_days, month, bean.getDay_num()));
		// With an empty thumbnail URL the image view keeps whatever the layout gives it.
		if (!StringUtils.isEmpty(bean.getThumb())) {
			ImageView thumb = (ImageView) findViewById(R.id.screens_statistics_detail_thumb);
			// The requested URL is the original with the "!t150" suffix plus an "_upt" query value
			// from StringUtils.makeToUpyunKey_thumb, built from the same URL and suffix.
			AppContext.imageLoader.displayImage(bean.getThumb() + "!t150?_upt=" + StringUtils.makeToUpyunKey_thumb(bean.getThumb(), "!t150"),
					thumb, AppContext.options_icon);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.view_title_bar_left_button) {
			finish();
		}
	}
}
