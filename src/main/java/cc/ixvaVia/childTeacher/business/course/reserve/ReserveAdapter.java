/*
 * Binds ReserveInfo rows to list items that show a baby's avatar, name and birth text, plus two
 * action labels. The labels' text and backgrounds depend on the reservation status and on whether
 * the course time is still ahead. getView reuses inflated rows through a ViewHolder, puts the row
 * position in both labels' tags, and then fills the shared holder and data fields that
 * loadBabyAvatar reads. That helper therefore works only after getView has set those fields. The
 * label strings are read from resources once, in the constructor.
 */
package cc.ixvaVia.childTeacher.business.course.reserve;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.kind.child.adapter.CYBaseAdapter;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ReserveAdapter extends CYBaseAdapter<ReserveInfo> {
	private ViewHolder holder;
	private ReserveInfo data;
	private View.OnClickListener clickListener;
	/**
	 * When true, the labels get colored backgrounds; when false, both labels get gray backgrounds.
	 */
	private boolean isbeforeDateTime;

	private final DisplayImageOptions mAvatarOptionsForBaby = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.avatar_default_baby)
			.showImageOnLoading(R.drawable.avatar_default_baby)
			.showImageOnFail(R.drawable.avatar_default_baby)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	public ReserveAdapter(List<ReserveInfo> reserveInfos,
			android.view.View.OnClickListener clickListener,
			boolean isbeforeDateTime) {
		this.list = reserveInfos;

		this.clickListener = clickListener;
		this.isbeforeDateTime = isbeforeDateTime;

		// If the application instance is null, the four label strings stay null and the labels
		// show no text.
		Context context = AppContext.getInstance();

		if (context != null) {
			formatterAccept = context.getString(R.string.t_course_ui_11);
			formatterRefuse = context.getString(R.string.t_course_ui_12);
			formatterSuccess = context.getString(R.string.t_course_ui_13);

			formatterFail = context.getString(R.string.t_course_ui_15);
		}

	}

	/**
	 * Affects only rows bound after this call; rows already on screen keep their backgrounds until
	 * they are bound again.
	 */
	public void updateBeforeDateTime(boolean isBeforeDateTime) {
		this.isbeforeDateTime = isBeforeDateTime;
	}

	public List<ReserveInfo> getReserveInfos() {
		return list;
	}

	public void setReserveInfos(List<ReserveInfo> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.fragment_reserve_item, null);
			holder = new ViewHolder();

			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.reserve_item_iv_avatar);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.reserve_item_tv_name);
			holder.tv_age = (TextView) convertView
					.findViewById(R.id.reserve_item_tv_age);
			holder.tv_accept = (TextView) convertView
					.findViewById(R.id.reserve_item_tv_accept);
			holder.tv_refuse = (TextView) convertView
					.findViewById(R.id.reserve_item_tv_refuse);

			// One listener serves every row and both labels, so it is attached once per inflated
			// view rather than on each bind.
			holder.tv_accept.setOnClickListener(clickListener);
			holder.tv_refuse.setOnClickListener(clickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because recycled views move between positions, and the listener needs
		// the tag to find its row. For example, a view first built for position 0 and reused at
		// position 7 has both tags updated to 7.
		holder.tv_accept.setTag(position);
		holder.tv_refuse.setTag(position);

		data = list.get(position);

		loadBabyAvatar();

		holder.tv_name.setText(data.babyname);
		holder.tv_age.setText(data.birth);

		// Status 2 puts the success text in gray on the accept label, status 3 pairs the accept
		// text with the fail text, and any other value shows the accept and refuse texts.
		switch (data.status) {
		case 2:
			holder.tv_accept.setText(formatterSuccess);
			holder.tv_accept
					.setBackgroundResource(R.drawable.shape_bkg_gray_round);

			holder.tv_refuse.setText(formatterRefuse);
			if (isbeforeDateTime) {// 未过期

				if (data.type == 0) {// 0=可点击，其他=不可点击
					holder.tv_refuse
							.setBackgroundResource(R.drawable.selector_shape_orange_round);
				} else {
					holder.tv_refuse
							.setBackgroundResource(R.drawable.shape_bkg_gray_round);
				}
			} else {

				// The accept label is already gray from the step above; this branch also turns
				// refuse gray once the time has passed.
				holder.tv_accept
						.setBackgroundResource(R.drawable.shape_bkg_gray_round);
				holder.tv_refuse
						.setBackgroundResource(R.drawable.shape_bkg_gray_round);

			}

			break;
		case 3:
			holder.tv_accept.setText(formatterAccept);
			holder.tv_refuse.setText(formatterFail);

			if (isbeforeDateTime) {// 未过期
				holder.tv_accept
						.setBackgroundResource(R.drawable.selector_shape_blue_round2);
				holder.tv_refuse
						.setBackgroundResource(R.drawable.shape_bkg_gray_round);
			} else {
				holder.tv_accept
						.setBackgroundResource(R.drawable.shape_bkg_gray_round);
				holder.tv_refuse
						.setBackgroundResource(R.drawable.shape_bkg_gray_round);

			}
			break;

		default:
			holder.tv_accept.setText(formatterAccept);
			holder.tv_refuse.setText(formatterRefuse);

			if (isbeforeDateTime) {// 未过期
				holder.tv_accept
						.setBackgroundResource(R.drawable.selector_shape_blue_round2);
				holder.tv_refuse
						.setBackgroundResource(R.drawable.selector_shape_orange_round);
			} else {
				holder.tv_accept
						.setBackgroundResource(R.drawable.shape_bkg_gray_round);
				holder.tv_refuse
						.setBackgroundResource(R.drawable.shape_bkg_gray_round);

			}

			break;
		}

		return convertView;
	}

	// 按钮文字
	private String formatterAccept;
	private String formatterRefuse;
	private String formatterSuccess;
	private String formatterFail;

	private void loadBabyAvatar() {
		// An empty thumbnail falls back to the bundled default avatar; any other value goes
		// through makeToUpyunKey_thumb2 with the "!t150" suffix before loading.
		if (!StringUtils.isEmpty(data.thumb)) {
			ImageLoader.getInstance().displayImage(
					StringUtils.makeToUpyunKey_thumb2(data.thumb, "!t150"),
					holder.iv_avatar, mAvatarOptionsForBaby);
		} else {
			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.avatar_default_baby,
					holder.iv_avatar, mAvatarOptionsForBaby);
		}
	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_name;
		public TextView tv_age;
		public TextView tv_accept;
		public TextView tv_refuse;
	}

}
