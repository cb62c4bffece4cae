/*
 * Small working replacement of the Gallery crop screen (com.android.camera.CropImage), written
 * for this app. It shows the image given as the intent data (a file Uri) with a square crop frame,
 * centred at first, that the user moves by dragging inside it and resizes by dragging its
 * bottom-right corner. "Save" adds a JPEG image to MediaStore, writes the cropped part to the
 * file that MediaStore gives it (its DATA column), and finishes with RESULT_OK and an Intent
 * whose action is the image's content Uri and whose "index" extra is the one it was given.
 * "Cancel", an image that cannot be read, or a failed insert or write finish with
 * RESULT_CANCELED.
 */
package com.android.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {

	/** Larger images are decoded at a reduced size so that the longer side is at most this. */
	private static final int MAX_SIDE = 2048;

	private Bitmap mBitmap;
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		mBitmap = uri == null ? null : decode(uri.getPath());
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		mCropView = new CropView(this, mBitmap);
		root.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private void save() {
		Rect r = mCropView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "crop_" + now + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, now);
		// MediaStore picks the file and keeps its path in DATA; the image is written there.
		Uri inserted = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (inserted != null) {
			try {
				File file = new File(queryPath(inserted));
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				getContentResolver().delete(inserted, null, null);
				inserted = null;
			}
		}
		if (inserted == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK,
					new Intent(inserted.toString()).putExtra("index", getIntent().getIntExtra("index", -1)));
		}
		finish();
	}

	private String queryPath(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	/** Shows the bitmap fitted to the view, darkened outside a square crop frame kept in bitmap pixels. */
	private static class CropView extends View {

		private final Bitmap mBitmap;
		/** The crop square, in bitmap pixels. */
		private final RectF mCrop = new RectF();
		private final Matrix mMatrix = new Matrix();
		private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint mShadePaint = new Paint();
		private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float mCornerSlop;
		private float mScale = 1;
		private float mLastX, mLastY;
		private boolean mMoving, mResizing;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			mBitmap = bitmap;
			float density = context.getResources().getDisplayMetrics().density;
			mCornerSlop = 24 * density;
			mShadePaint.setColor(0x99000000);
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(2 * density);
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			float side = Math.min(w, h) * 0.8f;
			mCrop.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		}

		Rect getCropRect() {
			Rect r = new Rect();
			mCrop.round(r);
			r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			int side = Math.max(1, Math.min(r.width(), r.height()));
			r.right = r.left + side;
			r.bottom = r.top + side;
			return r;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			mScale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
			mMatrix.setScale(mScale, mScale);
			mMatrix.postTranslate((w - mBitmap.getWidth() * mScale) / 2, (h - mBitmap.getHeight() * mScale) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
			RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			RectF frame = new RectF();
			mMatrix.mapRect(image);
			mMatrix.mapRect(frame, mCrop);
			canvas.drawRect(image.left, image.top, image.right, frame.top, mShadePaint);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mShadePaint);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mShadePaint);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mShadePaint);
			canvas.drawRect(frame, mFramePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				RectF frame = new RectF();
				mMatrix.mapRect(frame, mCrop);
				mResizing = Math.abs(event.getX() - frame.right) < mCornerSlop
						&& Math.abs(event.getY() - frame.bottom) < mCornerSlop;
				mMoving = !mResizing && frame.contains(event.getX(), event.getY());
				mLastX = event.getX();
				mLastY = event.getY();
				return mResizing || mMoving;
			case MotionEvent.ACTION_MOVE:
				float dx = (event.getX() - mLastX) / mScale;
				float dy = (event.getY() - mLastY) / mScale;
				mLastX = event.getX();
				mLastY = event.getY();
				int w = mBitmap.getWidth(), h = mBitmap.getHeight();
				if (mMoving) {
					dx = Math.max(-mCrop.left, Math.min(w - mCrop.right, dx));
					dy = Math.max(-mCrop.top, Math.min(h - mCrop.bottom, dy));
					mCrop.offset(dx, dy);
				} else if (mResizing) {
					float side = mCrop.width() + (dx + dy) / 2;
					float min = Math.min(w, h) / 10f;
					side = Math.max(min, Math.min(side, Math.min(w - mCrop.left, h - mCrop.top)));
					mCrop.right = mCrop.left + side;
					mCrop.bottom = mCrop.top + side;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mMoving = false;
				mResizing = false;
				return true;
			}
			return false;
		}
	}
}
