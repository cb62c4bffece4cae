/*
 * Shows a three-page swipeable guide in which each page holds a guide image and a matching
 * page-indicator image. Tapping the image on the last page opens IndexActivity, passes on the
 * "defaultPassword" flag from this activity's own launch intent, and closes the splash. The inner
 * adapter inflates one item layout per page and tags each image with its page index, so the single
 * shared click handler can tell which page was tapped.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.ixvaVia.childTeacher.R;

/**
 * 开机界面
 *
 */
public class SplashActivity extends BaseActivity {

    /**
     * Assigned in initView and given its adapter in fillData, so initView must run before
     * fillData.
     */
    private ViewPager vp;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        vp = (ViewPager) findViewById(R.id.splash_vp);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void fillData() {
        super.fillData();
        PicturesScanPagerAdapter picturesScanPagerAdapter = new PicturesScanPagerAdapter();
        vp.setAdapter(picturesScanPagerAdapter);
    }

    /**
     * 启动页存放图片的适配器
     */
    public class PicturesScanPagerAdapter extends PagerAdapter implements
            View.OnClickListener {
        /**
         * imgs and imgs_dian are read with the same position, and getCount uses imgs.length, so
         * imgs_dian must be at least as long as imgs or instantiateItem throws.
         */
        private int[] imgs = {R.drawable.yindao1,
                R.drawable.yindao2,
                R.drawable.yindao3};
        private int[] imgs_dian = {R.drawable.zhuangtai1,
                R.drawable.zhuangtai2,
                R.drawable.zhuangtai3};

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed whenever the data changes,
            // so pages are rebuilt instead of reused.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the inflated root view itself as the page key, so the key
            // and the page view are the same object.
            return view.equals(obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(SplashActivity.this,
                    R.layout.activity_splash_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.splash_item_iv);
            ImageView iv_dian = (ImageView) view
                    .findViewById(R.id.splash_item_iv_dian);
            iv.setOnClickListener(this);
            // The Integer tag is what onClick reads back to decide whether the last page was
            // tapped.
            iv.setTag(position);
            iv.setImageResource(imgs[position]);
            iv_dian.setImageResource(imgs_dian[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null) {
                if (object instanceof Integer) {
                    int index = (Integer) object;
                    // With three images only index 2 starts IndexActivity; taps on pages 0 and 1
                    // are ignored.
                    if (index == imgs.length - 1) {
                        Intent i = new Intent(SplashActivity.this,
                                IndexActivity.class);
                        // Stays false when the splash was launched without the extra.
                        boolean defaultpassword = false;
                        if (getIntent() != null) {
                            defaultpassword = getIntent().getBooleanExtra(
                                    "defaultPassword", false);
                        }
                        i.putExtra("defaultPassword", defaultpassword);
                        startActivity(i);
                        finish();
                        // 动画
                        overridePendingTransition(R.anim.translate_right_in,
                                R.anim.translate_left_out);
                    }
                }
            }
        }
    }

}
