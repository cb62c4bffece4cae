/*
 * Builds the home-screen menu tiles from a list of IndexData entries, one tile per entry. Each
 * entry's view position chooses the tile's text and icon by resource name, the icon's size from
 * the screen width, and a click listener that opens the matching screen. Positions 11 to 13 also
 * read shared static state in AppContext (is_boss and dynamic_count) when they are bound, and
 * positions 7, 11 and 12 read AppContext again when tapped. getItem and getItemId return
 * placeholders, so callers get nothing useful from them.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.IndexData;
import cc.ixvaVia.childTeacher.business.course.CourseListActivity;
import cc.ixvaVia.childTeacher.camera.CameraActivity;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.ui.ActivityKeBiao;
import cc.ixvaVia.childTeacher.ui.BabySignInActivity;
import cc.ixvaVia.childTeacher.ui.BaseWebActivity;
import cc.ixvaVia.childTeacher.ui.ClassActivityT;
import cc.ixvaVia.childTeacher.ui.DayCommentFirstActivity;
import cc.ixvaVia.childTeacher.ui.HomeWorkActivity;
import cc.ixvaVia.childTeacher.ui.InformationCenterActivity;
import cc.ixvaVia.childTeacher.ui.NurseryManageActivity;
import cc.ixvaVia.childTeacher.ui.NurseryNotificationActivity;
import cc.ixvaVia.childTeacher.ui.TeacherContactsActivity;
import cc.ixvaVia.childTeacher.ui.VideoListActivity;
import cc.ixvaVia.childTeacher.ui.WebActivity;
import cc.ixvaVia.childTeacher.util.DemiTools;

import java.util.List;

public class IndexAdapter extends BaseAdapter {
	private Context context;
	private List<IndexData> indexlist;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it is only
	 * meaningful inside that call; the click listeners capture context and position, not this
	 * field.
	 */
	private ViewHolder holder;
	/** 作业显示标志 **/
	private int Works_state;
	/** 屏幕宽度 **/
	private int scrwidth;

	/**
	 * Keeps the list by reference, so callers that change it must call notifyDataSetChanged before
	 * getCount and getView see the change. scrwidth must be in the same unit that dip2px returns,
	 * because the two are subtracted below.
	 */
	public IndexAdapter(Context context, List<IndexData> indexlist,
			int Works_state, int scrwidth) {
		super();
		this.context = context;
		this.indexlist = indexlist;
		this.Works_state = Works_state;
		this.scrwidth = scrwidth;
	}

	@Override
	public int getCount() {
		// Requires a non-null list; each entry yields exactly one tile.
		return indexlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No item object or id is exposed; getView reads indexlist directly by position instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its child views looked up once; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.indexlistview_item, null);
			holder.index_item_Btn = (LinearLayout) convertView
					.findViewById(R.id.index_item_Btn);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.index_item_image);
			holder.textView = (TextView) convertView
					.findViewById(R.id.index_item_text);
			holder.messageNumer = (TextView) convertView
					.findViewById(R.id.indexitem_message_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each icon is a square one third of the width left after subtracting 120 dp. With
		// scrwidth 1080 and dip2px returning 360, (1080 - 360) / 3 = 240 per side, and integer
		// division drops any remainder.
		int imagewidth = (scrwidth - DemiTools.dip2px(context, 120.0F)) / 3;
		RelativeLayout.LayoutParams layoutParamsIMg = new RelativeLayout.LayoutParams(
				imagewidth, imagewidth);
		layoutParamsIMg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		holder.imageView.setLayoutParams(layoutParamsIMg);

		// Text and icon ids are resolved by name from the entry's view position, so position 5
		// yields the resources named index_viewname_5 and index_view_5. Positions 11 and 12
		// override these below.
		int textIds = com.mob.tools.utils.R.getStringRes(context, "index_viewname_"
				+ indexlist.get(position).getViewposition());
		int imageIds = com.mob.tools.utils.R.getBitmapRes(context,
				"index_view_" + indexlist.get(position).getViewposition());
		// Reset the badge and the tile's visibility first, because a recycled row may still carry
		// state set for a different position.
		holder.messageNumer.setVisibility(View.GONE);
		holder.index_item_Btn.setVisibility(View.VISIBLE);
		// Positions 11 and 12 are bound identically. Both show the _11 resources when is_boss is
		// "0" and the _12 resources otherwise, and both show dynamic_count as a badge only when it
		// is above zero.
		if (indexlist.get(position).getViewposition() == 11) {
			if (AppContext.is_boss.equals("0")) {
				textIds = com.mob.tools.utils.R.getStringRes(context, "index_viewname_11");
				imageIds = com.mob.tools.utils.R.getBitmapRes(context, "index_view_11");
				if (AppContext.dynamic_count > 0) {
					holder.messageNumer.setText(AppContext.dynamic_count + "");
					holder.messageNumer.setVisibility(View.VISIBLE);
					// 消息数目大于0时，显示消息数目
				} else {
					holder.messageNumer.setVisibility(View.GONE);
				}
			} else {
				textIds = com.mob.tools.utils.R.getStringRes(context, "index_viewname_12");
				imageIds = com.mob.tools.utils.R.getBitmapRes(context, "index_view_12");
				if (AppContext.dynamic_count > 0) {
					holder.messageNumer.setText(AppContext.dynamic_count + "");
					holder.messageNumer.setVisibility(View.VISIBLE);
				} else {
					holder.messageNumer.setVisibility(View.GONE);
				}
			}
		} else if (indexlist.get(position).getViewposition() == 12) {
			if (AppContext.is_boss.equals("0")) {
				textIds = com.mob.tools.utils.R.getStringRes(context, "index_viewname_11");
				imageIds = com.mob.tools.utils.R.getBitmapRes(context, "index_view_11");
				if (AppContext.dynamic_count > 0) {
					holder.messageNumer.setText(AppContext.dynamic_count + "");
					holder.messageNumer.setVisibility(View.VISIBLE);
				} else {
					holder.messageNumer.setVisibility(View.GONE);
				}
			} else {
				textIds = com.mob.tools.utils.R.getStringRes(context, "index_viewname_12");
				imageIds = com.mob.tools.utils.R.getBitmapRes(context, "index_view_12");
				if (AppContext.dynamic_count > 0) {
					holder.messageNumer.setVisibility(View.VISIBLE);
					holder.messageNumer.setText(AppContext.dynamic_count + "");
				} else {
					holder.messageNumer.setVisibility(View.GONE);
				}
			}
		} else if (indexlist.get(position).getViewposition() == 13) {
			// Position 13 is hidden for is_boss "0" with INVISIBLE rather than GONE, so the tile
			// keeps its slot in the layout; a null is_boss counts as not "0".
			if (AppContext.is_boss != null && AppContext.is_boss.equals("0")) {
				holder.index_item_Btn.setVisibility(View.INVISIBLE);
			} else {
				holder.index_item_Btn.setVisibility(View.VISIBLE);
			}
		}

		// textIds and imageIds must name existing resources here, since setText and getDrawable
		// throw Resources.NotFoundException for an unknown id.
		holder.textView.setText(textIds);
		// 设置文字和图片
		holder.imageView.setImageDrawable(context.getResources().getDrawable(
				imageIds));
		/** 首页的事件监听 **/
		if (indexlist.get(position).getViewposition() == 1) {
			// A listener is attached on every bind, replacing whatever a recycled row carried.
			// Each listener only starts an activity from the adapter's context, chosen by view
			// position.
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CameraActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 2) {
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							InformationCenterActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 3) {
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 4) {
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							BabySignInActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 5) {
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DayCommentFirstActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 6) {
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ClassActivityT.class);
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 7) {
			// The screen is chosen when the tile is tapped, not when it is bound: edutype 0 opens
			// ActivityKeBiao and any other value opens CourseListActivity.
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/** 根据教育类型打开课表或课程列表 **/
					if (AppContext.edutype == 0) {
						Intent intent = new Intent(context,
								ActivityKeBiao.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								CourseListActivity.class);
						context.startActivity(intent);
					}
				}
			});
		} else if (indexlist.get(position).getViewposition() == 8) {
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomeWorkActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 9) {
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The web screen receives two extras: a fixed url, and the t_main_ui_9 string
					// under the key table.
					Intent intent = new Intent(context, BaseWebActivity.class);
					intent.putExtra("url",
							"http://portal.example/index.php?a=jumpUrl");
					intent.putExtra("table",
							context.getString(R.string.t_main_ui_9));
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 10) {
			// 亲子通讯录
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							TeacherContactsActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (indexlist.get(position).getViewposition() == 11) {
			holder.index_item_Btn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// As with the label, the destination depends on is_boss, read here at
							// tap time. "0" opens NurseryNotificationActivity and anything else
							// opens NurseryManageActivity; position 12 below behaves the same way.
							if (AppContext.is_boss.equals("0")) {
								Intent intent = new Intent(context,
										NurseryNotificationActivity.class);
								context.startActivity(intent);
							} else {
								// 园长管理
								Intent intent = new Intent(context,
										NurseryManageActivity.class);
								context.startActivity(intent);
							}
						}
					});
		} else if (indexlist.get(position).getViewposition() == 12) {
			holder.index_item_Btn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (AppContext.is_boss.equals("0")) {
								Intent intent = new Intent(context,
										NurseryNotificationActivity.class);
								context.startActivity(intent);
							} else {
								// 园长管理
								Intent intent = new Intent(context,
										NurseryManageActivity.class);
								context.startActivity(intent);
							}
						}
					});
		} else if (indexlist.get(position).getViewposition() == 13) {
			// 视频列表
			holder.index_item_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							cc.ixvaVia.childTeacher.ui.VideoListActivity.class);
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches one row's four child views; it is stored as the row's tag so the lookups happen once
	 * per inflated view.
	 */
	class ViewHolder {
		LinearLayout index_item_Btn;
		ImageView imageView;
		TextView textView;
		// 用于展示未读的消息数量
		TextView messageNumer;
	}
}
