/*
 * Grid adapter that draws each CourseSignin as an avatar, a name and a status badge, and toggles
 * per-row selection. It shares a position-keyed SparseBooleanArray with the fragment that owns it,
 * so selections made here are seen there. Selection shows as the avatar border colour, but only
 * while isContainDay is true. getView stores the current holder and row in fields before calling
 * loadBabyAvatar, which reads them, so that call must stay after both assignments.
 */
package cc.ixvaVia.childTeacher.business.course.signin;

import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.kind.child.adapter.CYBaseAdapter;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.roundedimageview.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CourseSigninAdapter extends CYBaseAdapter<CourseSignin> {
    private int imageSize;
    private ViewHolder holder;

    /**
     * The initial instance is replaced by the constructor argument, so this map is the same object
     * the fragment reads and clears.
     */
    private SparseBooleanArray selectedArray = new SparseBooleanArray();
    /**
     * When false, every border is drawn in the normal colour whatever the stored selection.
     */
    private boolean isContainDay;

    private final DisplayImageOptions mAvatarOptionsForBaby = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.avatar_default_baby)
            .showImageOnLoading(R.drawable.avatar_default_baby)
            .showImageOnFail(R.drawable.avatar_default_baby)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * list may be null (the fragment passes null until the query returns). Both colours stay 0 if
     * no AppContext instance exists yet.
     */
    public CourseSigninAdapter(List<CourseSignin> list, int imageSize, SparseBooleanArray selectedArray, boolean isContainDay) {
        this.list = list;
        this.imageSize = imageSize;
        this.selectedArray = selectedArray;
        this.isContainDay = isContainDay;

        AppContext appContext = AppContext.getInstance();
        if (appContext != null) {
            color_normal = appContext.getResources().getColor(R.color.white);
            color_selected = appContext.getResources().getColor(R.color.color_green_normal);
        }
    }

    /**
     * Only stores the flag; the caller must call notifyDataSetChanged for existing cells to
     * redraw.
     */
    public void updateContainDay(boolean isContainDay) {
        this.isContainDay = isContainDay;
    }

    /**
     * Returns the adapter's own list reference, so callers that mutate it change what the grid
     * shows.
     */
    public List<CourseSignin> getCourseSignins() {
        return list;
    }
    /**
     * Replaces the list without notifying; the caller redraws.
     */
    public void setCourseSignins(List<CourseSignin> courseSignins) {
        list = courseSignins;
    }

    /**
     * Flips the stored flag and the border of the clicked cell directly, without a full redraw.
     * Out-of-range positions, rows whose status is not 0, and views without a ViewHolder tag are
     * ignored. For example, a row already marked with status 1 cannot be selected.
     */
    public void updateSelectedStatus(View view, int position) {
        if (list != null && position >= 0 && position < list.size()) {
            CourseSignin courseSignin = list.get(position);
            if (courseSignin.status == 0) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) tag;
                    if (selectedArray.get(position)) {
                        selectedArray.put(position, false);
                        holder.iv_avatar.setBorderColor(color_normal);
                    } else {
                        selectedArray.put(position, true);
                        holder.iv_avatar.setBorderColor(color_selected);
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.fragment_course_signin_item, null);
            holder = new ViewHolder();
            holder.iv_avatar = (RoundedImageView) convertView.findViewById(R.id.course_signin_item_iv_avatar);
            // Forces a square cell of imageSize pixels, the width the fragment derives from the
            // screen width and column count.
            ViewGroup.LayoutParams layoutParams = holder.iv_avatar.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = imageSize;
                layoutParams.height = imageSize;
            }
            holder.tv_name = (TextView) convertView.findViewById(R.id.course_signin_item_tv_name);
            holder.view_status = convertView.findViewById(R.id.course_signin_item_view_status);
            convertView.setTag(holder);
        } else {
            // Recycled views keep their previous border, text and badge, so each of them is set
            // again below on every call.
            holder = (ViewHolder) convertView.getTag();
        }

        // Stored in a field because loadBabyAvatar reads data rather than taking a parameter.
        data = list.get(position);

        if (isContainDay) {
            if (selectedArray.get(position)) {
                holder.iv_avatar.setBorderColor(color_selected);
            } else {
                holder.iv_avatar.setBorderColor(color_normal);
            }
        } else {
            holder.iv_avatar.setBorderColor(color_normal);
        }

        holder.tv_name.setText(data.title);

        // Status 0 or any unlisted value clears the badge with resource id 0, so a recycled cell
        // does not keep another row's badge.
        switch (data.status) {
            case 1:
                holder.view_status.setBackgroundResource(R.drawable.btn_course_ok);
                break;
            case 2:
                holder.view_status.setBackgroundResource(R.drawable.btn_kuangke);
                break;
            case 3:
                holder.view_status.setBackgroundResource(R.drawable.btn_qingjia);
                break;
            default:
                holder.view_status.setBackgroundResource(0);
                break;
        }

        loadBabyAvatar();

        return convertView;
    }

    private CourseSignin data;
    private int color_normal;
    private int color_selected;

    private void loadBabyAvatar() {
        if (!StringUtils.isEmpty(data.thumb)) {
            ImageLoader.getInstance().displayImage(
                    StringUtils.makeToUpyunKey_thumb2(data.thumb, "!t150"), holder.iv_avatar,
                    mAvatarOptionsForBaby);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.avatar_default_baby, holder.iv_avatar,
                    mAvatarOptionsForBaby);
        }
    }

    /**
     * Cached in each convertView's tag so findViewById runs only when a cell is first inflated.
     */
    static class ViewHolder {
        RoundedImageView iv_avatar;
        TextView tv_name;
        View view_status;
    }
}
