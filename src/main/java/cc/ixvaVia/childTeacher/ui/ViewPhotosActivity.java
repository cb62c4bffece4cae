/*
 * Pages through a list of image paths or URLs and lets the user delete, brightness-edit or crop
 * the current one, then hands the possibly changed list back. The list from the photos extra is
 * shared by the pager adapter, the click handlers and the activity results. currentIndex follows
 * the visible page through onPageSelected. Every change to the list is followed by setAdapter so
 * the pager rebuilds its pages, and finish always returns the current list under "data" with
 * RESULT_OK.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.android.camera.CropImage;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 查看图片activity<br>
 * 
 * <p>
 * 支持删除、编辑和裁剪图片<br>
 */
public class ViewPhotosActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * 相片的路径列表
	 */
	public final static String INTENT_KEY_PHOTOS = "photos";
	/**
	 * 当前选择图片
	 */
	public final static String INTENT_KEY_SELECTION = "selection";
	/**
	 * 允许编辑图片
	 */
	public final static String INTENT_KEY_ALLOWEDIT = "allowEdit";
	
	/**
	 * Request codes for the crop and edit screens; both screens send back the "index" they were
	 * given, so the result replaces that position.
	 */
	private static final int REQUEST_CODE_CROP_IMAGE = 20;
	private static final int REQUEST_CODE_EDIT_IMAGE = 21;
	
	private Button backButton;
	private Button editButtob;
	private Button deleteButton;
	
	private ViewPager photosViewPager;
	private ArrayList<String> photos;
	
	private PhotosAdapter adapter;
	/**
	 * Position of the visible photo, kept in step with the pager by onPageSelected and used by
	 * delete, edit and crop.
	 */
	private int currentIndex = 0;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_view_photos);
		
		photosViewPager = (ViewPager) findViewById(R.id.activity_view_photos_photos_viewpager);
		photos = getIntent().getStringArrayListExtra(INTENT_KEY_PHOTOS);
		
		// The editing panel is shown unless the caller passes allowEdit as false; the default is
		// true.
		boolean allowEdit = getIntent().getBooleanExtra(INTENT_KEY_ALLOWEDIT, true);
		if(allowEdit){
			findViewById(R.id.activity_view_photos_editer).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.activity_view_photos_editer).setVisibility(View.GONE);
		}
		
		// A missing photos extra becomes an empty list, so the adapter reports zero pages instead
		// of failing.
		if(photos == null) photos = new ArrayList<String>();
		
		adapter = new PhotosAdapter();
		photosViewPager.setAdapter(adapter);
		
		currentIndex = getIntent().getIntExtra(INTENT_KEY_SELECTION, 0);

		photosViewPager.setCurrentItem(currentIndex);
		photosViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.activity_view_photos_back_button).setOnClickListener(this);
		findViewById(R.id.activity_view_photos_delete_button).setOnClickListener(this);
		
		// With onlyDel true, the edit and crop buttons are hidden and never get listeners, leaving
		// only delete and back.
		if(getIntent().getBooleanExtra("onlyDel", false)){
			findViewById(R.id.activity_view_photos_edit_button).setVisibility(View.GONE);
			findViewById(R.id.activity_view_photos_crop_button).setVisibility(View.GONE);
		}else{
			findViewById(R.id.activity_view_photos_edit_button).setOnClickListener(this);
			findViewById(R.id.activity_view_photos_crop_button).setOnClickListener(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_CROP_IMAGE){
			if (resultCode == RESULT_OK && null != data) {
				int index = data.getIntExtra("index", -1);
				if(index != -1){
					// The crop screen returns a content URI as the intent action; its MediaStore
					// DATA column gives the file path that replaces the entry at the same index.
					Uri thisUri = Uri.parse(data.getAction());
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(thisUri, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					photos.remove(index);
					photos.add(index, picturePath);
					// Resetting the adapter makes the pager rebuild its pages so the replaced
					// image is shown.
					photosViewPager.setAdapter(adapter);
					photosViewPager.setCurrentItem(index);
				}
			}
		}else if(requestCode == REQUEST_CODE_EDIT_IMAGE){
			if (resultCode == RESULT_OK && null != data) {
				int index = data.getIntExtra("index", -1);
				if(index != -1){
					// The brightness editor returns the new file path in the "data" extra.
					String picturePath = data.getStringExtra("data");
					photos.remove(index);
					photos.add(index, picturePath);
					photosViewPager.setAdapter(adapter);
					photosViewPager.setCurrentItem(index);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_view_photos_back_button:
			finish();
			break;
		case R.id.activity_view_photos_delete_button:
			// Example: with three photos and page 2 showing, the removal leaves two photos and the
			// pager moves to page 1. On page 0 it stays at 0, which now shows the former second
			// photo. Removing the last photo finishes the activity with an empty list.
			photos.remove(currentIndex);
			photosViewPager.setAdapter(adapter);
			if(currentIndex > 0){
				photosViewPager.setCurrentItem(--currentIndex, true);
			}else if(currentIndex == 0){
				if(photos.size() == 0){
					finish();
				}else{
					photosViewPager.setCurrentItem(currentIndex, true);
				}
			}
			// The toast is shown in every delete case, including the one that has just called
			// finish.
			ToastUtils.showShortToast(this, "删除图片成功~");
			break;
		case R.id.activity_view_photos_edit_button:
			Intent intent = new Intent(this, BrightnessActivity.class);
			intent.putExtra("imagePath", photos.get(currentIndex));
			intent.putExtra("index", currentIndex);
			startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGE);
			break;
		case R.id.activity_view_photos_crop_button:
			Intent it = new Intent(this, CropImage.class);
			// Uri.fromFile wraps the current entry as a file URI; the index travels along so the
			// cropped result can be put back in place.
			it.setData(Uri.fromFile(new File(photos.get(currentIndex))));
	        it.putExtra("index", currentIndex);
			startActivityForResult(it, REQUEST_CODE_CROP_IMAGE);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int i) {
		currentIndex = i;
	}
	
	/**
	 * Always reports RESULT_OK with the current list, deletions and edits included, whether the
	 * user left by back key, back button or deleting the last photo.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", photos));
		super.finish();
	}
	
	/**
	 * Pages are built on demand from photos; each page's root view is also its key object, which
	 * isViewFromObject compares.
	 */
	private class PhotosAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return photos.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = LayoutInflater.from(container.getContext()).inflate(R.layout.view_photos_item, null);
			final ImageView iv = (ImageView) item.findViewById(R.id.view_photos_imageview);
			final View progress = item.findViewById(R.id.view_photos_imageview_progressbar);
			String imgSrc = photos.get(position);
			
			if(!imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")){
				imgSrc = "file://" + imgSrc;
				AppContext.imageLoader.displayImage(imgSrc, iv,AppContext.options_thumbnails_noCacheInDisk, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						iv.setVisibility(View.INVISIBLE);
						progress.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						iv.setVisibility(View.VISIBLE);
						progress.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						iv.setVisibility(View.VISIBLE);
						progress.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {}
				});
			}else {
				// Remote URLs get an _upt query parameter computed by StringUtils.makeToUpyunKey
				// from the URL, and they use the regular thumbnail options with the same spinner
				// handling.
				imgSrc += "?_upt=" + StringUtils.makeToUpyunKey(imgSrc);
				AppContext.imageLoader.displayImage(imgSrc, iv,AppContext.options_thumbnails, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						iv.setVisibility(View.INVISIBLE);
						progress.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						iv.setVisibility(View.VISIBLE);
						progress.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						iv.setVisibility(View.VISIBLE);
						progress.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {}
				});
			}
			
			((ViewPager) container).addView(item,0);
			// The inflated page is added at child index 0 and returned as the key for this
			// position.
			return item;
		}
	}
	
	/**
	 * Clears the shared image loader's memory cache when this screen is destroyed, dropping the
	 * bitmaps decoded for its pages.
	 */
	@Override
	protected void onDestroy() {
		/* clear UILImageLoader memory cache */
		AppContext.imageLoader.clearMemoryCache();
		
		super.onDestroy();
	}
}
