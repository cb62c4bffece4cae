/*
 * Binds Course items to list rows, cycling five color and icon styles by row position. All colors,
 * icons and the count format are loaded once in the constructor from the application context. Each
 * row reuses its inflated view through a ViewHolder tag, and the formatted count and times are
 * cached on each Course, so they are computed at most once per object and shared with
 * CourseDetailFragment.
 */
package cc.ixvaVia.childTeacher.business.course;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.kind.child.adapter.CYBaseAdapter;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;

import java.util.List;

public class CourseListAdapter extends CYBaseAdapter<Course> {
	/**
	 * Scratch fields overwritten on every getView call; they carry no state between rows.
	 */
	private Course course;
	private ViewHolder holder;

	/**
	 * Format string that the applypass value is inserted into for the count text.
	 */
	private String formatterCount;

	private int courseColor1;
	private int courseColor2;
	private int courseColor3;
	private int courseColor4;
	private int courseColor5;

	private Drawable nameDrawable1;
	private Drawable nameDrawable2;
	private Drawable nameDrawable3;
	private Drawable nameDrawable4;
	private Drawable nameDrawable5;

	private Drawable classDrawable1;
	private Drawable classDrawable2;
	private Drawable classDrawable3;
	private Drawable classDrawable4;
	private Drawable classDrawable5;

	/**
	 * Fills the list field inherited from CYBaseAdapter.
	 */
	public CourseListAdapter(List<Course> list) {
		this.list = list;

		AppContext appContext = AppContext.getInstance();
		// If there is no application context, every style field keeps its default: colors 0 and
		// drawables null.
		if (appContext != null) {
			formatterCount = appContext.getString(R.string.t_course_ui_6);
			Resources resources = appContext.getResources();
			courseColor1 = resources.getColor(R.color.color_course_item_text1);
			courseColor2 = resources.getColor(R.color.color_course_item_text2);
			courseColor3 = resources.getColor(R.color.color_course_item_text3);
			courseColor4 = resources.getColor(R.color.color_course_item_text4);
			courseColor5 = resources.getColor(R.color.color_course_item_text5);

			nameDrawable1 = resources.getDrawable(R.drawable.btn_name_1);
			// setCompoundDrawables draws with the drawable's current bounds, so each icon is given
			// its minimum size here; unbounded drawables would not appear.
			nameDrawable1.setBounds(0, 0,
					nameDrawable1.getMinimumWidth(),
					nameDrawable1.getMinimumHeight());
			nameDrawable2 = resources.getDrawable(R.drawable.btn_name_2);
			nameDrawable2.setBounds(0, 0,
					nameDrawable2.getMinimumWidth(),
					nameDrawable2.getMinimumHeight());
			nameDrawable3 = resources.getDrawable(R.drawable.btn_name_3);
			nameDrawable3.setBounds(0, 0,
					nameDrawable3.getMinimumWidth(),
					nameDrawable3.getMinimumHeight());
			nameDrawable4 = resources.getDrawable(R.drawable.btn_name_4);
			nameDrawable4.setBounds(0, 0,
					nameDrawable4.getMinimumWidth(),
					nameDrawable4.getMinimumHeight());
			nameDrawable5 = resources.getDrawable(R.drawable.btn_name_5);
			nameDrawable5.setBounds(0, 0,
					nameDrawable5.getMinimumWidth(),
					nameDrawable5.getMinimumHeight());

			classDrawable1 = resources.getDrawable(R.drawable.btn_class_1);
			classDrawable1.setBounds(0, 0,
					classDrawable1.getMinimumWidth(),
					classDrawable1.getMinimumHeight());
			classDrawable2 = resources.getDrawable(R.drawable.btn_class_2);
			classDrawable2.setBounds(0, 0,
					classDrawable2.getMinimumWidth(),
					classDrawable2.getMinimumHeight());
			classDrawable3 = resources.getDrawable(R.drawable.btn_class_3);
			classDrawable3.setBounds(0, 0,
					classDrawable3.getMinimumWidth(),
					classDrawable3.getMinimumHeight());
			classDrawable4 = resources.getDrawable(R.drawable.btn_class_4);
			classDrawable4.setBounds(0, 0,
					classDrawable4.getMinimumWidth(),
					classDrawable4.getMinimumHeight());
			classDrawable5 = resources.getDrawable(R.drawable.btn_class_5);
			classDrawable5.setBounds(0, 0,
					classDrawable5.getMinimumWidth(),
					classDrawable5.getMinimumHeight());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and their child views stored in the tag; recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.fragment_course_list_item, null);
			holder = new ViewHolder();
			holder.tv_course = (TextView) convertView
					.findViewById(R.id.course_list_item_tv_course);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.course_list_item_tv_name);
			holder.tv_class = (TextView) convertView
					.findViewById(R.id.course_list_item_tv_class);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.course_list_item_tv_count);
			holder.tv_start = (TextView) convertView
					.findViewById(R.id.course_list_item_tv_start);
			holder.tv_end = (TextView) convertView
					.findViewById(R.id.course_list_item_tv_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		course = list.get(position);

		// Style repeats every five rows: position 7 gives 7 % 5 = 2, the third style; positions 4,
		// 9, 14 fall to the fifth.
		switch (position % 5) {
		case 0:
			holder.tv_course.setTextColor(courseColor1);
			holder.tv_name.setCompoundDrawables(nameDrawable1, null, null,
					null);
			holder.tv_class.setCompoundDrawables(classDrawable1, null, null,
					null);
			break;
		case 1:
			holder.tv_course.setTextColor(courseColor2);
			holder.tv_name.setCompoundDrawables(nameDrawable2, null, null,
					null);
			holder.tv_class.setCompoundDrawables(classDrawable2, null, null,
					null);
			break;
		case 2:
			holder.tv_course.setTextColor(courseColor3);
			holder.tv_name.setCompoundDrawables(nameDrawable3, null, null,
					null);
			holder.tv_class.setCompoundDrawables(classDrawable3, null, null,
					null);
			break;
		case 3:
			holder.tv_course.setTextColor(courseColor4);
			holder.tv_name.setCompoundDrawables(nameDrawable4, null, null,
					null);
			holder.tv_class.setCompoundDrawables(classDrawable4, null, null,
					null);
			break;
		default:
			holder.tv_course.setTextColor(courseColor5);
			holder.tv_name.setCompoundDrawables(nameDrawable5, null, null,
					null);
			holder.tv_class.setCompoundDrawables(classDrawable5, null, null,
					null);
			break;
		}
		holder.tv_course.setText(course.title);
		holder.tv_name.setText(course.teacher_name);
		holder.tv_class.setText(course.class_name);
		// Formatted once per Course, so a later change to applypass on the same object is not
		// shown.
		if (course.formatterApplypass == null) {
			course.formatterApplypass = String.format(formatterCount,
					course.applypass);
		}
		holder.tv_count.setText(course.formatterApplypass);
		if (course.formatterClassbegin == null) {
			// classbegin is in seconds; multiplying by 1000 gives the milliseconds the formatter
			// takes.
			course.formatterClassbegin = DateTimeUtil
					.formatToHHmm(course.classbegin
							* 1000L);
		}
		holder.tv_start.setText(course.formatterClassbegin);

		if (course.formatterClassend == null) {
			course.formatterClassend = DateTimeUtil
					.formatToHHmm(course.classend
							* 1000L);
		}
		holder.tv_end.setText(course.formatterClassend);

		return convertView;
	}

	/**
	 * Holds one row's six text views so a recycled row can be rebound without lookups.
	 */
	static class ViewHolder {
		TextView tv_course;
		TextView tv_name;
		TextView tv_class;
		TextView tv_count;
		TextView tv_start;
		TextView tv_end;
	}
}
