/*
 * Decodes the photo, downscaled by a power of two until neither side exceeds 1280 px, and hands it
 * to LightControlView for the preview. The channel offset is only recorded when the finger leaves
 * the seek bar. Saving redraws the decoded bitmap through a colour matrix carrying that offset,
 * compresses it to JPEG at quality 90 and returns the file path. If decoding fails, a toast
 * appears and the screen closes immediately. The decoded bitmap is kept for repeated saves and
 * recycled in onDestroy.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.LightControlView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Brightness editor for one photo of ViewPhotosActivity ("imagePath", "index"). The seek bar
 * moves every colour channel by progress - 255, as LightControlView previews it. Save writes the
 * adjusted copy to Constants.ImageSaveDir and returns RESULT_OK with its path in "data" and the
 * same "index".
 */
public class BrightnessActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Upper bound in pixels for each side of the decoded bitmap.
	 */
	private static final int MAX_SIDE = 1280;
	private LightControlView imageView;
	private SeekBar seekBar;
	private Bitmap bitmap;
	private int index;
	/**
	 * Stays 0 until the first touch ends, so saving untouched writes a re-encoded copy with
	 * unchanged colours.
	 */
	private int offset = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_brightness);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_brightness);
		Button save = (Button) findViewById(R.id.view_title_bar_right_button);
		save.setVisibility(View.VISIBLE);
		save.setText(R.string.screens_save);
		imageView = (LightControlView) findViewById(R.id.screens_brightness_image);
		seekBar = (SeekBar) findViewById(R.id.screens_brightness_seekbar);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		// Defaults to -1 when absent; the value is returned to the caller unchanged.
		index = getIntent().getIntExtra("index", -1);
		bitmap = decode(getIntent().getStringExtra("imagePath"));
		if (bitmap == null) {
			ToastUtils.showShortToast(this, R.string.screens_save_fail);
			finish();
			return;
		}
		imageView.setDstBmap(bitmap);
	}

	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 4000x3000 photo gives 4000 > 1280 at sample 1, 2000 > 1280 at sample 2, and
		// stops at sample 4, decoding about 1000x750.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Returns null when the file cannot be decoded, which fillData turns into a toast and
		// finish.
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:
				finish();
				break;
			case R.id.view_title_bar_right_button:
				String path = save();
				// On a failed save the screen stays open, so the user can try again.
				if (path == null) {
					ToastUtils.showShortToast(this, R.string.screens_save_fail);
					return;
				}
				Intent data = new Intent();
				data.putExtra("data", path);
				data.putExtra("index", index);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
		}
	}

	/** Draws the photo through the same channel offset as the preview and writes a JPEG. */
	private String save() {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The fifth column adds offset to red, green and blue and leaves alpha alone, with results
		// clamped to 0..255. Example: progress 200 gives offset -55, so a red value of 100 becomes
		// 45.
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				1, 0, 0, 0, offset,
				0, 1, 0, 0, offset,
				0, 0, 1, 0, offset,
				0, 0, 0, 1, 0 })));
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		// The directory must already exist; otherwise FileOutputStream throws and save returns
		// null.
		File file = new File(Constants.ImageSaveDir, "brightness_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The output bitmap is recycled on every path, while the source bitmap stays for
			// further adjustments.
			out.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Example: progress 255 gives offset 0, an unchanged image. Offset is set here and nowhere
		// else, because onProgressChanged is empty.
		offset = seekBar.getProgress() - 255;
		imageView.onStopTrackingTouch(seekBar);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
