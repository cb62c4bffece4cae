/*
 * ViewPager adapter that shows each class title as a small, grey, centred TextView, one page per
 * ClassBean. Pages are built on demand in instantiateItem and removed in destroyItem. The page
 * view itself serves as the page key for isViewFromObject.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.bean.ClassBean;

import java.util.List;

public class ClassTitlePagerAdapter extends PagerAdapter {
	private List<ClassBean> classInfors;

	public ClassTitlePagerAdapter(List<ClassBean> classInfors) {
		this.classInfors = classInfors;
	}

	@Override
	public int getCount() {
		return classInfors != null ? classInfors.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's key object is the TextView returned by instantiateItem, so a page matches
		// only its own view.
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		TextView titleLayout = new TextView(container.getContext());
		titleLayout.setGravity(Gravity.CENTER);
		// An index past the end of the list, or a null bean, still gets an empty TextView, so the
		// pager always receives a view.
		if (position < classInfors.size()) {
			ClassBean cb = classInfors.get(position);
			if (cb != null) {
				String title = cb.getTitle();
				titleLayout.setText(title);
				titleLayout.setTextColor(Color.parseColor("#C3C3C3"));
				titleLayout.setTextSize(12);
			}
		}
		((ViewPager) container).addView(titleLayout, 0);
		return titleLayout;
	}
}
