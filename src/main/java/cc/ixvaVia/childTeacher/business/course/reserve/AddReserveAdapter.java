/*
 * List adapter that draws one row per child with avatar, name and birth text, plus a selection
 * indicator shown only while isbeforeDateTime is true. Selection lives in the SparseBooleanArray
 * passed in, keyed by list position and shared with the caller, so the owner can read and change
 * it; switchSelectStatus flips one entry and that row's indicator without a full redraw. getView
 * stores the current holder and item in fields that loadBabyAvatar then reads.
 */
package cc.ixvaVia.childTeacher.business.course.reserve;

import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.kind.child.adapter.CYBaseAdapter;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 约排孩子列表（课程详情）
 */
public class AddReserveAdapter extends CYBaseAdapter<ReserveInfo> {
    /**
     * RGB_565 uses two bytes per pixel instead of four; the default baby avatar stands in for
     * empty, loading and failed images.
     */
    private final DisplayImageOptions mAvatarOptionsForBaby = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.avatar_default_baby)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnLoading(R.drawable.avatar_default_baby)//设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.avatar_default_baby)//设置图片加载/解码过程中错误时候显示的图片
            .imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
            .build();

    private SparseBooleanArray selectedStatus;
    /**
     * Together with holder, scratch state set by getView for the row being drawn; loadBabyAvatar
     * reads both, so it is only valid right after getView sets them.
     */
    private ReserveInfo data;
    private boolean isbeforeDateTime;
    private ViewHolder holder;

    public AddReserveAdapter(List<ReserveInfo> list, SparseBooleanArray selectedStatus, boolean isbeforeDateTime) {
        this.list = list;
        this.selectedStatus = selectedStatus;
        this.isbeforeDateTime = isbeforeDateTime;
    }

    /**
     * Only stores the flag; the caller has to notify the adapter for rows to redraw.
     */
    public void updateBeforeDateTime(boolean isbeforeDateTime) {
        this.isbeforeDateTime = isbeforeDateTime;
    }

    /**
     * Returns the adapter's own list, so callers that change it change the shown rows.
     */
    public List<ReserveInfo> getReserveInfos() {
        return list;
    }

    public void switchSelectStatus(View itemView, int postion) {
        View view_status = itemView.findViewById(R.id.reserve_item_view_status);

        // A position with no entry reads as false, so the first tap on any row selects it.
        if (selectedStatus.get(postion)) {
            selectedStatus.put(postion, false);
            view_status.setSelected(false);
        } else {
            selectedStatus.put(postion, true);
            view_status.setSelected(true);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.fragment_add_reserve_item, null);
            holder = new ViewHolder();

            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.reserve_item_iv_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.reserve_item_tv_name);
            holder.tv_age = (TextView) convertView.findViewById(R.id.reserve_item_tv_age);
            holder.view_status = convertView.findViewById(R.id.reserve_item_view_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        data = list.get(position);

        loadBabyAvatar();//头像

        holder.tv_name.setText(data.babyname);//姓名

        holder.tv_age.setText(data.birth);

        if (isbeforeDateTime) {
            // Re-applies the stored selection, since a recycled row view may still show another
            // position's state.
            holder.view_status.setSelected(selectedStatus.get(position));
            holder.view_status.setVisibility(View.VISIBLE);
        } else {
            holder.view_status.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_age;
        View view_status;
    }

    private void loadBabyAvatar() {
        // With a thumb key the image is requested through makeToUpyunKey_thumb2; otherwise the
        // default avatar is loaded through the image loader's drawable scheme so a recycled view
        // does not keep the previous child's photo.
        if (!StringUtils.isEmpty(data.thumb)) {
            ImageLoader.getInstance().displayImage(
                    StringUtils.makeToUpyunKey_thumb2(data.thumb,
                            "!t150"),
                    holder.iv_avatar, mAvatarOptionsForBaby);
        } else {
            ImageLoader.getInstance().displayImage(
                    "drawable://" + R.drawable.avatar_default_baby,
                    holder.iv_avatar, mAvatarOptionsForBaby);
        }
    }
}
