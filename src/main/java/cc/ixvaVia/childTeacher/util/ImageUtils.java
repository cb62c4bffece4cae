/*
 * Reads photo rotation from EXIF, produces downscaled and optionally rotated JPEG copies of image
 * files, and writes Bitmaps to disk as JPEG. The two resize methods share one pattern. A
 * bounds-only decode learns the source size. A large source then gets a subsampled decode followed
 * by an exact matrix scale, while a small one gets a full-size re-encode when its file is big. The
 * 0/90/180/270 value from readPictureDegree can feed the degrees argument of ZoomAndSave. Failures
 * are printed and show up as a false result rather than as exceptions.
 */
package cc.ixvaVia.childTeacher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	public static final String TAG = "<ImageUtils>";

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270. An empty path, an unreadable file, a
	 * missing tag or any other orientation value (such as the mirrored ones) yields 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		if (StringUtils.isEmpty(path)){
			return degree;
		}
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * ZOOM并SAVE
	 * 
	 * @param desPth
	 * @param srcPath
	 * @return
	 */
	public static boolean ZoomAndSaveToJPEG(String desPth, String srcPath) {
		// Writes a JPEG whose shorter side is exactly 768 px when the source's shorter side
		// exceeds 768. Otherwise it re-encodes at full size only files of at least 350 KB (358400
		// bytes) and writes nothing for smaller ones. Returns true only when a destination file
		// was produced.
		boolean result = false;
		File srcFile = new File(srcPath);
		Bitmap bitmap = null;
		if (!StringUtils.isEmpty(srcPath) && srcFile.exists()) {
			FileOutputStream out = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			// 仅仅解码边缘区域
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
			// returns no pixels, so bitmap stays null here.
			bitmap = BitmapFactory.decodeFile(srcPath, options);
			LogUtils.d(TAG, "原图=====>" + srcPath + "=====" + options.outWidth + "=====" + options.outHeight + "=====" + srcFile.length());
			// 如果图片还是大于768，则说明出现了极端的情况
			if (Math.min(options.outWidth, options.outHeight) > 768) {
				try {
					// inSampleSize is the truncated ratio of the shorter side to 768. For example,
					// a 3000x4000 photo gives 3000 / 768 = 3.9, so be = 3. This only cuts decode
					// memory, and the exact target comes from the matrix scale below.
					int be = (int) (Math.min(options.outWidth, options.outHeight) / (float) 768);
					if (be <= 0)
						be = 1;
					options.inSampleSize = be;
					// 解码bitmap对象
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(srcPath, options);
					LogUtils.d(TAG, "第一次缩略图=====>" + bitmap.getWidth() + "=====" + bitmap.getHeight());
					// 随后再次缩小
					float scale = (float) 768 / Math.min(bitmap.getWidth(), bitmap.getHeight());
					LogUtils.d(TAG, "scale=====>" + scale);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					LogUtils.d(TAG, "第二次缩略图=====>" + bitmap.getWidth() + "=====" + bitmap.getHeight());
					File file = new File(desPth);
					out = new FileOutputStream(file);
					boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
					out.flush();
					out.close();
					// This is true only when compress succeeded and the file exists.
					if (compressed && file.exists()) {
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the stream opened so far is closed and result stays false.
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			} else {
				// Sources whose shorter side is already at most 768 keep their dimensions. They
				// are re-decoded in RGB_565 and re-encoded at quality 95 only when the file is 350
				// KB or more.
				long length = srcFile.length();
				LogUtils.d(TAG, "length=====>" + length);
				if (length >= 350 * 1024) {
					LogUtils.d(TAG, "压缩图片大小=====>");
					// Result is set only after the decode and write below succeed.
					try {
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(srcPath, options);
						File file = new File(desPth);
						out = new FileOutputStream(file);
						boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
						out.flush();
						out.close();
						result = compressed;
					} catch (Exception e) {
						e.printStackTrace();
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			}
			// Frees the pixels of the last decoded or scaled bitmap; after the bounds-only path it
			// is still null and nothing happens.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return result;
	}

	/**
	 * ZOOM并SAVE
	 *
	 * @param desPth
	 * @param srcPath
	 * @return
	 */
	public static boolean ZoomAndSave(String desPth, String srcPath, int outWidth, long maxLength, int degrees) {
		// Generalises the 768 px / 350 KB routine. outWidth is the target shorter side, maxLength
		// is the byte size that triggers a full-size re-encode, and degrees is a rotation applied
		// only when positive. Zero or negative degrees mean no rotation.
		boolean result = false;
		File srcFile = new File(srcPath);
		Bitmap bitmap = null;
		if (!StringUtils.isEmpty(srcPath) && srcFile.exists()) {
			FileOutputStream out = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			// 仅仅解码边缘区域
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(srcPath, options);
			LogUtils.d(TAG, "原图=====>" + srcPath + "=====" + options.outWidth + "=====" + options.outHeight + "=====" + srcFile.length());
			// 如果图片还是大于指定数值，则说明出现了极端的情况
			if (Math.min(options.outWidth, options.outHeight) > outWidth) {
				try {
					// Example: outWidth 720 and a 1080x1920 source give be = (int) 1.5 = 1. The
					// full image is decoded and the matrix alone shrinks it by 720 / 1080 ≈ 0.667.
					int be = (int) (Math.min(options.outWidth, options.outHeight) / (float) outWidth);
					if (be <= 0)
						be = 1;
					options.inSampleSize = be;
					// 解码bitmap对象
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(srcPath, options);
					LogUtils.d(TAG, "第一次缩略图=====>" + bitmap.getWidth() + "=====" + bitmap.getHeight());
					// 随后再次缩小
					float scale = (float) outWidth / Math.min(bitmap.getWidth(), bitmap.getHeight());
					LogUtils.d(TAG, "scale=====>" + scale);
					// A new bitmap is built only when it changes something: a scale below 1 or a
					// positive rotation. With a scale of exactly 1 and no rotation, the decoded
					// bitmap is written as it is.
					if (scale < 1 || degrees > 0) {
						Matrix matrix = new Matrix();
						if(scale < 1)
							matrix.postScale(scale, scale);
						if(degrees > 0){
							LogUtils.d(TAG, "degrees=====>" + degrees);
							matrix.postRotate(degrees);
						}
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						LogUtils.d(TAG, "第二次缩略图=====>" + bitmap.getWidth() + "=====" + bitmap.getHeight());
					}
					File file = new File(desPth);
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
					out.flush();
					out.close();
					// Success here means only that the destination file exists; the return value
					// of compress is not consulted.
					if (file.exists()) {
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			} else {
				long length = srcFile.length();
				LogUtils.d(TAG, "length=====>" + length);
				// Small-dimension sources are rewritten when the file is at least maxLength bytes
				// or a rotation is requested. Otherwise nothing is written and false is returned.
				if (length >= maxLength || degrees > 0) {
					try {
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(srcPath, options);

                        if(degrees > 0){
                            LogUtils.d(TAG, "degrees=====>" + degrees);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(degrees);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }

						File file = new File(desPth);
						out = new FileOutputStream(file);
                        // Both branches encode identically. result becomes true only when the size
                        // threshold was met, and it is set before compress runs, so a
                        // rotation-only rewrite still returns false.
                        if (length >= maxLength) {
                            LogUtils.d(TAG, "压缩图片大小=====>");
                            result = true;
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        }else{
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        }
                        out.flush();
                        out.close();
					} catch (Exception e) {
						e.printStackTrace();
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return result;
	}

	/**
	 * mkdirs also creates missing parent directories.
	 */
	public static void saveBitmap(Bitmap bitmap, File dirPath, String fileName) {
		// Writes the bitmap as a quality-100 JPEG named fileName inside dirPath, creating the
		// directory first. The bitmap is not recycled, and a null or already recycled bitmap
		// writes nothing. Errors are printed, not reported.
		if (bitmap != null && !bitmap.isRecycled()) {
			FileOutputStream fos = null;
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}
			try {
				fos = new FileOutputStream(new File(dirPath, fileName));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Bitmap对象保存为图片文件
	 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		// Performs the same quality-100 write without creating directories. Once compress has run,
		// the bitmap is recycled, so the caller must not draw or reuse it afterwards.
		if (bitmap != null && !bitmap.isRecycled()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/*
	 * Bitmap对象保存为图片文件
	 */
	public static void saveBitmap(Bitmap bitmap, File file, boolean isRecycle) {
		// Matches the overload above, except that recycling happens only when isRecycle is true,
		// which lets callers keep using the bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				if (isRecycle && bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

}
