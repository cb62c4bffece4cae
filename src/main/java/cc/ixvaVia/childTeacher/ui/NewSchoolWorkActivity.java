/*
 * Lets a teacher write a school work with a title, a text, one or more classes and up to four
 * pictures. It either posts the work as new or, when a FamilyWork arrives in the intent, saves it
 * as an edit of that work. initView builds the class title, id and tick arrays and binds the
 * views, and fillData then fills the form in edit mode. The picture pickers and the class dialog
 * change the picture slots and ticks that onClick later gathers into an ordered parameter map.
 * SendFamilyWork uploads each local picture, swaps in the returned keys and posts the form, and
 * finish reports the outcome through a "result" extra.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.kind.child.view.crouton.Crouton;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.FamilyWork;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.CustomMultiPartEntity;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.upyun.UpYunException;
import cc.ixvaVia.childTeacher.upyun.UpYunUtils;
import cc.ixvaVia.childTeacher.util.ImageUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewSchoolWorkActivity extends BaseActivity {
	
	/**
	 * Base request codes. A slot's IMG offset is added to them, so a gallery pick always gets an
	 * odd code and a camera shot an even one, and onActivityResult tells the two sources apart by
	 * that parity.
	 */
	public static final int REQUEST_CODE_PICK_PIC_FROM_CAMERA = 2;
	public static final int REQUEST_CODE_PICK_PIC_FROM_LOCAL = 1;
	public static final int LOCAL = 1;
	public static final int CAMERA = 2;
	/**
	 * Single preview for the first picture, filled from an edited work's thumb string or from the
	 * first slot.
	 */
	private ImageView pic;

	private View contentContainer;

	private View titleContainer;

	private EditText title;

	private EditText content;

	private Button action;

	/**
	 * The work being edited, read from the intent in fillData; null means a new work.
	 */
	private FamilyWork fw;

	private ImageView activity_new_school_work_pic1;

	private ImageView activity_new_school_work_pic2;

	private ImageView activity_new_school_work_pic3;

	private ImageView activity_new_school_work_pic4;
	
	/**
	 * Even offsets keep the parity of the base codes. Slot 2 gets gallery code 1+4=5 and camera
	 * code 2+4=6, and both map back to (code-1)/2 = 2 by integer division.
	 */
	public static final int IMG1 = 2;
	public static final int IMG2 = 4;
	public static final int IMG3 = 6;
	public static final int IMG4 = 8;
	/**
	 * One entry per slot: a local path after a pick, or a server URL kept from the edited work.
	 * Null or empty entries are skipped when the thumb list is joined.
	 */
	String[] imgUrls = new String[4];
	
	private Crouton mCrouton;

	private Activity activity = this;

	public static final String INTENTKEY_DATA = "data";

	/**
	 * Read once when the activity object is created; its order fixes the indexes shared by items,
	 * itemsIDs and selects.
	 */
	private List<ClassBean> classInfors = AppContext.classInfos;

	/**
	 * Ticks parallel to items and itemsIDs; the class dialog replaces the whole array when its
	 * positive button is pressed.
	 */
	private boolean[] selects;

	private String[] items;

	private String[] itemsIDs;

	/**
	 * Shows the ticked class titles joined by commas; inputCheck only looks at this text.
	 */
	private TextView calssTextView;

	/**
	 * Camera output target, set just before the camera starts and read back in onActivityResult.
	 * All slots share it, so only the latest launch is remembered.
	 */
	private File file;

	/**
	 * Set in fillData when a work is being edited; on send it picks the save URL and adds the work
	 * id.
	 */
	private boolean modify =false;

	/**
	 * Offers camera or gallery using the base codes 2 and 1. The camera writes into a new
	 * timestamped file under ImageSaveDir through EXTRA_OUTPUT, so the shot is found through
	 * this.file and not through the returned Intent.
	 */
	public void showPickPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.t_general_ui_17));
		builder.setItems(new String[] { getString(R.string.t_general_ui_18), getString(R.string.t_general_ui_19) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {// 拍照
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							file = new File(Constants.ImageSaveDir, System.currentTimeMillis() + "_thumb");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(intent, REQUEST_CODE_PICK_PIC_FROM_CAMERA);
						} else {// 相册
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_CODE_PICK_PIC_FROM_LOCAL);
						}
					}
				});
		builder.show();
	}
	
	/**
	 * Same choice as the plain picker, but the slot offset img is added to the request code, so
	 * the result can be routed back to its slot.
	 */
	public void showPickPicDialog(final int img) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.t_general_ui_17));
		builder.setItems(new String[] { getString(R.string.t_general_ui_18), getString(R.string.t_general_ui_19) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {// 拍照
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							file = new File(Constants.ImageSaveDir, System.currentTimeMillis() + "_thumb");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(intent, REQUEST_CODE_PICK_PIC_FROM_CAMERA + img);
						} else {// 相册
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_CODE_PICK_PIC_FROM_LOCAL + img);
						}
					}
				});
		builder.show();
	}


	/**
	 * Local path of the first picture; the preview click opens it when no work is being edited.
	 */
	private String imgPath;

	/**
	 * A remote path is shown through its "!300" thumbnail form with a key query built by
	 * StringUtils. A local file is scaled and rotated in place, because the target and the source
	 * are the same path. It is then shown from disk with the options that skip the disk cache, and
	 * its path is kept only if the file exists.
	 */
	private void setImage(String imgPath) {
		if (imgPath.startsWith("http://") || imgPath.startsWith("https://")) {
			AppContext.imageLoader.displayImage(imgPath + "!300?_upt=" + StringUtils.makeToUpyunKey_thumb(imgPath), pic, AppContext.options_thumbnails);
		} else {
			ImageUtils.ZoomAndSave(imgPath, imgPath, 768, 350 * 1024, ImageUtils.readPictureDegree(imgPath));
			AppContext.imageLoader.displayImage("file://" + imgPath, pic, AppContext.options_thumbnails_noCacheInDisk);
			File file = new File(imgPath);
			if (file.exists()) {
				this.imgPath = imgPath;
			}
		}
		this.pic.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @param imgIndex 0-3
	 */
	private void setImage(String imgPath,ImageView imgv,int imgIndex) {
		// A remote picture is only displayed and its slot is left untouched, so in edit mode the
		// slot keeps the URL that fillData put there.
		if (imgPath.startsWith("http://") || imgPath.startsWith("https://")) {
			AppContext.imageLoader.displayImage(imgPath + "!300?_upt=" + StringUtils.makeToUpyunKey_thumb(imgPath), imgv, AppContext.options_thumbnails);
		} else {
			// Where scaling or rotation is due, the picked file is written into a new file under
			// ImageSaveDir, using the degree read from it, and that copy is shown and later uploaded.
			String savePath = new File(Constants.ImageSaveDir, System.currentTimeMillis() + "_thumb").getAbsolutePath();
			ImageUtils.ZoomAndSave(savePath, imgPath, 768, 350 * 1024, ImageUtils.readPictureDegree(imgPath));
			// Falls back to the picked file itself when no copy was written.
			if (new File(savePath).exists()) {
				imgPath = savePath;
			}
			AppContext.imageLoader.displayImage("file://" + imgPath, imgv, AppContext.options_thumbnails_noCacheInDisk);
			File file = new File(imgPath);
			if (file.exists()) {
				// Slot 0 also feeds imgPath, which the large preview click uses.
				if(imgIndex ==0){
					this.imgPath = imgPath;
				}
				this.imgUrls[imgIndex] = imgPath;
			}
		}
		imgv.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Routes every clickable view to onClick. calssTextView and the four slot views must already
	 * be bound by initView, or these calls fail on null.
	 */
	@Override
	protected void setListener() {
		calssTextView.setOnClickListener(this);
		findViewById(R.id.activity_new_notify_class_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.activity_new_notify_sent_button).setOnClickListener(this);
		findViewById(R.id.activity_new_school_work_insert_pic).setOnClickListener(this);
		findViewById(R.id.activity_new_school_work_pic).setOnClickListener(this);
		activity_new_school_work_pic1.setOnClickListener(this);
		activity_new_school_work_pic2.setOnClickListener(this);
		activity_new_school_work_pic3.setOnClickListener(this);
		activity_new_school_work_pic4.setOnClickListener(this);
	}

	/**
	 * Reads the edited work from the intent. When one is present it switches to edit mode and
	 * prefills the title, the text, the pictures and the class ticks.
	 */
	@Override
	protected void fillData() {
		fw = (FamilyWork) getIntent().getSerializableExtra(INTENTKEY_DATA);
		TextView tv = (TextView) findViewById(R.id.view_title_bar_title_textview);
		if (fw != null) { // 编辑
			modify = true;
			tv.setText(R.string.t_homework_ui_0);
			content.setText(fw.getDescription());
			title.setText(fw.getTitle());
			if(!StringUtils.isEmpty(fw.getThumb())){
				setImage(fw.getThumb());
				// The work's pictures fill the slots, so a save without new picks keeps them.
				String[] thumbs = fw.getThumb().split(",");
				for (int i = 0; i < thumbs.length && i < imgUrls.length; i++) {
					imgUrls[i] = thumbs[i];
				}
			}
			// A work whose uid is not the current user's opens read-only: the fields and the class
			// picker are disabled, and the insert and send buttons are hidden.
			if (!fw.getUid().equals(AppContext.userid)) {
				content.setEnabled(false);
				title.setEnabled(false);
				calssTextView.setEnabled(false);
				findViewById(R.id.activity_new_notify_class_button).setEnabled(false);
				findViewById(R.id.activity_new_school_work_insert_pic).setVisibility(View.GONE);
				findViewById(R.id.activity_new_notify_sent_button).setVisibility(View.GONE);
			}
			if (classInfors != null) {
				String selectClass = fw.getIds();
				for (int i = 0; i < classInfors.size(); i++) {
					ClassBean cb = classInfors.get(i);
					// Preselects each class whose title is one of the comma-separated entries of
					// the stored text. selects must already be sized by initView.
					if (Arrays.asList(selectClass.split(",")).contains(cb.getTitle())) {
						selects[i] = true;
					}
				}
				// The stored class text is shown exactly as it came with the work.
				calssTextView.setText(fw.getIds());
			}
		} else {
			tv.setText("发布作业");
		}
		// The parent's fillData runs only after the form has been filled.
		super.fillData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filePath = null;
		// Odd codes come from the gallery and even codes from the camera, as set up by the IMG
		// offsets.
		if(requestCode%2==1){//from locals
			ImageView imgv = null;
			int imgIndex=0;
			// Maps the code back to its slot. For example, gallery code 7 gives (7-1)/2 = 3, which
			// is the third view and index 2. Codes that give 0, or more than 4, leave imgv null,
			// and the guard below drops the result.
			switch ((requestCode-1)/2) {
				case 1:
					imgv = activity_new_school_work_pic1;
					imgIndex = 0;
					break;
				case 2:
					imgv = activity_new_school_work_pic2;
					imgIndex = 1;
					break;
				case 3:
					imgv = activity_new_school_work_pic3;
					imgIndex = 2;
					break;
				case 4:
					imgv = activity_new_school_work_pic4;
					imgIndex = 3;
					break;
			}
			
			if (resultCode == RESULT_OK && imgv!=null) {
				Uri uri = data.getData();
				// Asks the media store for the file path of the picked image through its DATA
				// column.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
					}
					cursor.close();
				} else {
					String suri = uri.toString();
					int index = suri.indexOf("file://");
					if (index != -1 && index + 7 < suri.length()) {
						filePath = suri.substring(index + 7, suri.length());
					}
				}
				if(!StringUtils.isEmpty(filePath)){
					File file = new File(filePath);
					// Only an existing file reaches a slot.
					if(file.exists()){
						setImage(filePath, imgv,imgIndex);
					}
				}
			}
		}else if(requestCode%2==0){//from camera
			ImageView imgv = null;
			int imgIndex=0;
			switch ((requestCode-1)/2) {
				case 1:
					imgv = activity_new_school_work_pic1;
					imgIndex = 0;
					break;
				case 2:
					imgv = activity_new_school_work_pic2;
					imgIndex = 1;
					break;
				case 3:
					imgv = activity_new_school_work_pic3;
					imgIndex = 2;
					break;
				case 4:
					imgv = activity_new_school_work_pic4;
					imgIndex = 3;
					break;
			}
			
			if (resultCode == RESULT_OK && imgv != null) {
				// The camera returns no path, so the shot is read from the file chosen when the
				// camera was launched. Nothing is shown if that file was not written.
				if (this.file != null && file.exists()) {
					filePath = file.getAbsolutePath();
					setImage(filePath, imgv, imgIndex);
				}
			}
		}
		
	}

	/**
	 * Builds the class arrays before the layout is set. A null class list gives empty arrays, so
	 * the tick loops run zero times and the dialog lists nothing.
	 */
	@Override
	protected void initView() {
		if (classInfors != null) {
			items = new String[classInfors.size()];
			itemsIDs = new String[classInfors.size()];
			selects = new boolean[classInfors.size()];
			int i = 0;
			for (ClassBean cb : classInfors) {
				items[i] = cb.getTitle();
				itemsIDs[i] = cb.getId();
				selects[i] = false;
				i++;
			}
		} else {
			items = new String[0];
			itemsIDs = new String[0];
			selects = new boolean[0];
		}
		setContentView(R.layout.activity_new_schoolwork_t);
		title = (EditText) findViewById(R.id.activity_new_notify_title_edittext);
		content = (EditText) findViewById(R.id.activity_new_notify_content_edittext);
		titleContainer = findViewById(R.id.activity_new_notify_title_container);
		contentContainer = findViewById(R.id.activity_new_notify_content_container);
		calssTextView = (TextView) findViewById(R.id.activity_new_notify_class_textview);
		action = (Button) findViewById(R.id.view_title_bar_right_button);
		pic = (ImageView) findViewById(R.id.activity_new_school_work_pic);
		action.setVisibility(View.VISIBLE);
		action.setText(getResources().getString(R.string.sendpublish));
		action.setBackgroundDrawable(null);
		action.setOnClickListener(this);
		
		activity_new_school_work_pic1 = (ImageView) findViewById(R.id.activity_new_school_work_pic1);
		activity_new_school_work_pic2 = (ImageView) findViewById(R.id.activity_new_school_work_pic2);
		activity_new_school_work_pic3 = (ImageView) findViewById(R.id.activity_new_school_work_pic3);
		activity_new_school_work_pic4 = (ImageView) findViewById(R.id.activity_new_school_work_pic4);
	}

	/**
	 * Checks all three inputs instead of stopping at the first, so every empty field is flagged at
	 * once. One shake animation is shared by both containers, and toast duration 0 is
	 * Toast.LENGTH_SHORT.
	 */
	public boolean inputCheck() {
		boolean isOk = true;
		Animation an = AnimationUtils.loadAnimation(this, R.anim.cycle_shake);
		if (StringUtils.isEmpty(title.getText().toString())) {
			titleContainer.startAnimation(an);
			isOk = false;
		}
		if (StringUtils.isEmpty(content.getText().toString())) {
			contentContainer.startAnimation(an);
			isOk = false;
		}
		if (StringUtils.isEmpty(calssTextView.getText().toString())) {
			Toast.makeText(getApplicationContext(), R.string.t_general_ui_41, 0).show();
			isOk = false;
		}

		return isOk;
	}
	
	/**
	 * Set to true when a post succeeds; finish hands it back to the caller.
	 */
	private boolean result;

	/**
	 * Cancels the pending Crouton so it does not outlive the visible screen. Nulling the field
	 * lets onPostExecute skip its own cancel.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mCrouton != null) {
			mCrouton.cancel();
			mCrouton = null;
		}
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		// The title-bar button and the send button share one send path.
		case R.id.view_title_bar_right_button:
		case R.id.activity_new_notify_sent_button:// 发送
			if (inputCheck()) {
				showLoadDialog();
				String title = this.title.getText().toString();
				String content = this.content.getText().toString();

				StringBuilder sb = new StringBuilder();
				int i =0;
				// Joins the ticked class ids in list order. For example, ticks {true,false,true}
				// with ids {"3","5","9"} give "3,9".
				for (i = 0; i < itemsIDs.length; i++) {
					if (selects[i]) {
						sb.append(itemsIDs[i]).append(",");
					}
				}
				// Removes the trailing comma when at least one class is selected. inputCheck only
				// looks at the class text, not at selects.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				String selectClass = sb.toString();
				// A LinkedHashMap keeps the insertion order of the fields. "url" only carries the
				// endpoint to the task, which reads it and removes it before posting.
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("title", title);
				params.put("content", content);
				params.put("userid", AppContext.teacherid);
				params.put("school_id", AppContext.school_id);
				if(modify){
					params.put("url", URLs.saveTaskUrl);
					params.put("id", fw.getId());
				}else{
					params.put("url", URLs.addTaskUrl);
				}
				params.put("classid", selectClass);
				String imageUrl = "";
				for (i = 0; i < 4; i++) {
					if(!StringUtils.isEmpty(imgUrls[i])){
						imageUrl = imageUrl + ","+imgUrls[i];
					}
				}
				if(imageUrl.startsWith(",")){
					imageUrl = imageUrl.substring(1);
				}
				params.put("thumb", imageUrl);
				// A new task is made for each send; the loading view opened by showLoadDialog is
				// closed in onPostExecute.
				SendFamilyWork sf = new SendFamilyWork();
				sf.start(params);
				
			}
			break;
		case R.id.activity_new_notify_class_button:
		case R.id.activity_new_notify_class_textview:

			// The dialog works on a copy of the ticks, so the activity's array changes only when
			// the positive button is pressed.
			selectClassDialog dialog = new selectClassDialog();
			dialog.setParams(items, itemsIDs, selects);
			dialog.show(getSupportFragmentManager(), "");
			break;
		case R.id.activity_new_school_work_pic:
			// The viewer opens only when there is a local first picture or the edited work has
			// thumbs.
			if(!StringUtils.isEmpty(imgPath)||(this.fw!=null&&!StringUtils.isEmpty(this.fw.getThumb()))){
				View contentView = this.getLayoutInflater().inflate(R.layout.view_pic_popwindow, null);
				final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
						findViewById(R.id.new_msg_default_rl).getMeasuredHeight());
				contentView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				// The tapped view's centre is passed as a fraction of the screen. For example, a
				// view at x=100 and 200 wide on a 1080-wide display gives (100+100)/1080, about
				// 0.185; half the width is taken by integer division.
				final int width = getWindowManager().getDefaultDisplay().getWidth();
				final int height = getWindowManager().getDefaultDisplay().getHeight();
				final int[] location = new int[2];
				v.getLocationOnScreen(location);
				Intent i = new Intent(this, ViewPicActivity.class);
				// For an edited work, its whole stored thumb string is passed, even if a new
				// picture was picked since.
				if(this.fw!=null){
					i.putExtra("url", this.fw.getThumb());
				}else if(imgPath!=null){
					i.putExtra("url", imgPath);
				}
				i.putExtra("locationX", ((float) location[0] + v.getMeasuredWidth() / 2) / width);
				i.putExtra("locationY", ((float) location[1] + v.getMeasuredHeight() / 2) / height);
				startActivity(i);
			}
			break;
		case R.id.activity_new_school_work_insert_pic:
			showPickPicDialog();
			break;
		// Each slot view opens the picker with its own offset.
		case R.id.activity_new_school_work_pic1:
			showPickPicDialog(IMG1);
			break;
		case R.id.activity_new_school_work_pic2:
			showPickPicDialog(IMG2);
			break;
		case R.id.activity_new_school_work_pic3:
			showPickPicDialog(IMG3);
			break;
		case R.id.activity_new_school_work_pic4:
			showPickPicDialog(IMG4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the upload and post off the UI thread. It takes the parameter map and returns the
	 * server's message string, and it serves as the upload's progress listener, whose reports it
	 * ignores.
	 */
	private class SendFamilyWork extends BaseTask<Map<String, String>, Long, String> implements CustomMultiPartEntity.ProgressListener{

		private String url = "";
		long start,end;
		private Map<String, String> netParams;
		
		@Override
		public void transferred(long num) {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			start = System.currentTimeMillis();
			// The Crouton is kept in the activity's field so that both onStop and onPostExecute
			// can cancel it.
			mCrouton = Crouton.show(activity, LayoutInflater.from(activity).inflate(R.layout.new_event_toast, null), R.id.activity_new_notify_main_container, false);
		}
		@Override
		protected String doInBackground(Map<String, String>... params) {
			netParams = params[0];
			// The token is added to the same map object that onClick built.
			params[0].put("token", AppContext.token);
			url = params[0].get("url");
			// Removed so the endpoint is not sent as a form field.
			params[0].remove("url");
			String imgSrc = params[0].get("img");
			// At this point the entries of "thumb" are local file paths or, when editing, server URLs
			// of the kept pictures. Each local one is uploaded, and
			// the list is replaced by the returned keys in the same order. An empty "thumb" splits
			// to one empty entry and uploads nothing.
			String[] imgs = params[0].get("thumb").split(",");// 格式： img1,img2,img3
			if (imgs != null && imgs.length > 0) {
				String strImgUrls = "";
				for (int i = 0; i < imgs.length; i++) {
					if (imgs[i] != null && (imgs[i].startsWith("http://") || imgs[i].startsWith("https://"))) {
						// A picture kept from the edited work is on the server already.
						strImgUrls = strImgUrls + "," + imgs[i];
					} else if (imgs[i] != null && !imgs[i].equals("")) {
						String[] results = null;
						String policy = "";
						try {
							// The expiry is the current Unix time in seconds plus 5,000,000
							// seconds. If makePolicy throws, the policy stays empty and the upload
							// is still tried.
							long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000;
							policy = UpYunUtils.makePolicy(StringUtils.makeToSAVE_KEY_IMG(1), EXPIRATION, "dorvivio-img");
						} catch (UpYunException e) {
							e.printStackTrace();
						}
						String signature = UpYunUtils.signature(policy + "&" + "YOUR_UPYUN_FORM_API_KEY");
						// The upload returns a status code and a stored path.
						results = NetUtils.upload(policy, signature, "dorvivio-img", imgs[i], this);
						// A leading slash is dropped from the stored path, so "/img/a.jpg" becomes
						// "img/a.jpg".
						if (results[1].startsWith("/")) {
							results[1] = results[1].substring(1);
						}
						// Counts as success only with code IM_000 and a non-empty path. Any
						// failure shows a toast and returns null, so nothing is posted and
						// onPostExecute only closes the loading views.
						if ("IM_000".equals(results[0]) && !StringUtils.isEmpty(results[1])) {// 上传图片成功
							String tmp = results[1];
							if(tmp!=null&&!tmp.equals("")){
								strImgUrls = strImgUrls + ","+tmp;
							}
						}else{
							ToastUtils.showShortToastOnUI(activity, getString(R.string.t_net_msg11));
							return null;
						}
					}

				}
				// The joined keys start with a comma, which is cut off here.
				if(strImgUrls.startsWith(",")){
					strImgUrls = strImgUrls.substring(1);
				}
				// The thumb field now holds server keys in slot order instead of local paths.
				params[0].put("thumb", strImgUrls);
				String[] str = strImgUrls.split(",");
				if(str!=null&&str.length>0){
					imgSrc = str[0];
				}else if(imgSrc!=null){
					String[] results = null;
					String policy = "";
					try {
						long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000;
						policy = UpYunUtils.makePolicy(StringUtils.makeToSAVE_KEY_IMG(1), EXPIRATION, "dorvivio-img");
					} catch (UpYunException e) {
						e.printStackTrace();
					}
					String signature = UpYunUtils.signature(policy + "&" + "YOUR_UPYUN_FORM_API_KEY");
					results = NetUtils.upload(policy, signature, "dorvivio-img", imgSrc, this);
					if (results[1].startsWith("/")) {
						results[1] = results[1].substring(1);
					}
					if ("IM_000".equals(results[0]) && !StringUtils.isEmpty(results[1])) {// 上传图片成功
						imgSrc = results[1];
					}else{
						ToastUtils.showShortToastOnUI(activity, getString(R.string.t_net_msg11));
						return null;
					}
				}
			}
			
			// Posts the remaining fields, token included, to the chosen endpoint; the second entry
			// of the result is the server's message.
			String[] results = NetUtils.postRequest(activity,null,null, url, null, params[0],null, true);
			// A message containing neither success nor failure text is shown from the background
			// thread.
			if(!results[1].contains("成功")&&!results[1].contains("失败")){
				ToastUtils.showShortToastOnUI(activity, results[1]);
			}
			return results[1];
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mCrouton != null) {
				mCrouton.cancel(true);
				mCrouton = null;
			}
			end = System.currentTimeMillis();
			closeProgressLoadingDialog();
			
			if (!StringUtils.isEmpty(result)) {
				// The url field was set in doInBackground and decides whether this was a new work
				// or an edit. An empty or null result skips all of this.
				if (URLs.addTaskUrl.equals(url)) {// 新建作业
					if (result.contains("成功")) {
						ToastUtils.showShortToast(activity, R.string.t_homework_msg_13);
						// On success the outcome flag is set and the slots are cleared before
						// closing the screen. finish only schedules the close, so the analytics
						// event below still fires.
						NewSchoolWorkActivity.this.result = true;
						for (int i = 0; i < NewSchoolWorkActivity.this.imgUrls.length; i++) {
							NewSchoolWorkActivity.this.imgUrls[i] = "";
						}
						finish();
						HashMap<String, String> sendMsg = new HashMap<String, String>();  
						// The event carries the school's name and id joined by an underscore.
						sendMsg.put("SCHOOL_NAME", AppContext.companyname+"_"+AppContext.company_id);
						MobclickAgent.onEvent(activity,"T_Android_FamilyWork",sendMsg);   
					} else if (result.contains("失败")) {
						ToastUtils.showShortToast(activity, R.string.t_homework_msg_14);
					}else{
						ToastUtils.showShortToast(activity, result);
					}
				} else {// 修改作业
					if (result.contains("成功")) {
						ToastUtils.showShortToast(activity, R.string.t_homework_msg_15);
						NewSchoolWorkActivity.this.result = true;
						for (int i = 0; i < NewSchoolWorkActivity.this.imgUrls.length; i++) {
							NewSchoolWorkActivity.this.imgUrls[i] = "";
						}
						finish();
						HashMap<String, String> sendMsg = new HashMap<String, String>();  
						sendMsg.put("SCHOOL_NAME", AppContext.companyname+"_"+AppContext.company_id);
						MobclickAgent.onEvent(activity,"T_Android_FamilyWork",sendMsg);   
					} else if (result.contains("失败")) {
						ToastUtils.showShortToast(activity, R.string.t_homework_msg_16);
					}else{
						ToastUtils.showShortToast(activity, result);
					}
				}
			}
		}
		
	}

	/**
	 * Always answers with result code 404, so callers must read the boolean "result" extra. It is
	 * false after a failed post or after leaving with the back button.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("result",result);
		setResult(404, intent);
		super.finish();
	}


	/**
	 * Static, with an empty constructor, so the fragment manager can recreate it; its data then
	 * comes back from the arguments.
	 */
	public static class selectClassDialog extends DialogFragment implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

		private boolean[] selects;
		private String[] items;
		private String[] itemsIDs;

		public selectClassDialog() {
		}

		/**
		 * The titles and ids are shared, but the ticks are copied, so tapping without confirming
		 * leaves the activity's ticks unchanged.
		 */
		public void setParams(String[] items, String[] itemsIDs, boolean[] selects) {
			this.items = items;
			this.itemsIDs = itemsIDs;
			this.selects = new boolean[selects.length];
			for (int i = 0; i < selects.length; i++) {
				this.selects[i] = selects[i];
			}
			// Kept as arguments too, so a recreated screen gets the picker back with its ticks.
			Bundle args = new Bundle();
			args.putStringArray("items", items);
			args.putStringArray("itemsIDs", itemsIDs);
			args.putBooleanArray("selects", this.selects);
			setArguments(args);
		}

		/**
		 * After a recreation the fields are null and are restored from the arguments. There is
		 * only a positive button, so dismissing the dialog in any other way drops the changes.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (items == null) {
				items = getArguments().getStringArray("items");
				itemsIDs = getArguments().getStringArray("itemsIDs");
				selects = getArguments().getBooleanArray("selects");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.t_general_ui_41));
			builder.setMultiChoiceItems(items, selects, this);
			builder.setPositiveButton(getString(R.string.t_general_ui_5), this);
			return builder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			// Keeps the copy in step with each tap.
			selects[which] = isChecked;
		}

		/**
		 * Commits the copy to the activity and shows the ticked titles. For example, items
		 * {"A","B","C"} with ticks {true,false,true} give "A,C". With no ticks the text is empty,
		 * and inputCheck then rejects the send.
		 */
		public void onClick(DialogInterface dialog, int which) {
			NewSchoolWorkActivity activity = (NewSchoolWorkActivity) getActivity();
			activity.selects = selects;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < selects.length; i++) {
				if (selects[i]) {
					sb.append(items[i]).append(",");
				}
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
				activity.calssTextView.setText(sb.toString());
			} else {
				activity.calssTextView.setText("");
			}
			dismiss();
		}
	}
}
