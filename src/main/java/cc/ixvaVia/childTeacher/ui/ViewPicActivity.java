package cc.ixvaVia.childTeacher.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.StringUtils;

/**
 * Full-screen view of one picture ("url": a remote image, or a local file path). It grows out of
 * the tapped thumbnail, whose centre comes as fractions of the screen in "locationX" and
 * "locationY", and a tap closes it.
 */
public class ViewPicActivity extends BaseActivity {

	private ImageView imageView;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_view_pic);
		imageView = (ImageView) findViewById(R.id.screens_view_pic_image);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.screens_view_pic_root).setOnClickListener(this);
		imageView.setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		String url = getIntent().getStringExtra("url");
		if (!StringUtils.isEmpty(url)) {
			// A homework thumb may list several pictures; the first is shown.
			if (url.contains(",")) {
				url = url.substring(0, url.indexOf(","));
			}
			if (url.startsWith("http")) {
				url = url + "?_upt=" + StringUtils.makeToUpyunKey(url);
			} else if (!url.startsWith("file://")) {
				url = "file://" + url;
			}
			AppContext.imageLoader.displayImage(url, imageView, AppContext.options_bigPic);
		}
		float x = getIntent().getFloatExtra("locationX", 0.5f);
		float y = getIntent().getFloatExtra("locationY", 0.5f);
		ScaleAnimation zoom = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, y);
		zoom.setDuration(300);
		imageView.startAnimation(zoom);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}
}
