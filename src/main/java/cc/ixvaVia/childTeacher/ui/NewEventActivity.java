/*
 * Lets a teacher publish a new event registration or edit an existing one, then return the outcome
 * to the calling screen. initView builds three parallel arrays from the cached class list: titles,
 * ids and ticks. fillData switches to edit mode when an EventRegistration arrives in the intent,
 * and marks that entry's classes in the tick array. The date pickers keep the start no later than
 * the end, and the picture chooser leaves a scaled local path in imgPath. On submit, the fields
 * become a parameter map that SendEventReg posts off the main thread, uploading the picture first
 * when needed. On success it sets the activity result and finishes.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.kind.child.view.crouton.Crouton;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.EventRegistration;
import cc.ixvaVia.childTeacher.common.AppContext;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.core.Arrays;

/**
 * 发布活动
 *
 */
public class NewEventActivity extends BaseActivity {

	/**
	 * Passed to showDateDialog to say which of the two date buttons the picked day is for.
	 */
	private static final int WHICH_START = 0;
	private static final int WHICH_END = 1;
	/**
	 * Kept as a field so the anonymous listeners and the inner task can use the activity as a
	 * Context without qualifying this.
	 */
	private Activity activity = this;
	private Button startButton, endButton, action;
	/**
	 * Both stay null until a day is picked or an edited event's times parse; checkInput refuses to
	 * submit while either is null.
	 */
	private Date startDate, endDate;
	private EditText title, contact, tel, eventContent;
	/**判断添加或修改*/
	private boolean modify = false;

	/**
	 * 选择班级
	 */
	private TextView selectClassTextView;
	/**
	 * items, itemsIDs and selects are parallel: index i of each describes the same class, in the
	 * order of the cached class list.
	 */
	private String[] items;
	/**
	 * Read once, when the activity object is created, from the shared application state; it may be
	 * null.
	 */
	private List<ClassBean> classInfors = AppContext.classInfos;
	/**
	 * Class ids at the same index as the titles in items; the submit step joins the ticked ones
	 * into class_id.
	 */
	private String[] itemsIDs;
	/**
	 * Tick state per class; the class dialog works on a copy and writes its copy back here only
	 * when confirmed.
	 */
	private boolean[] selects;
	
	private CheckBox needCount, allowDiscuss;

	private ImageView iv_pic;
	private TextView add_reviseText;
	/**
	 * Intent extra key; when it carries an EventRegistration, fillData turns the screen into edit
	 * mode.
	 */
	public static final String INTENTKEY_DATA = "data";
	/** 图片 路径 */
	private File file;
	public static final int REQUEST_CODE_PICK_PIC_FROM_LOCAL = 1;

	/** 接收拍摄结果 */
	public static final int REQUEST_CODE_PICK_PIC_FROM_CAMERA = 2;
	/**
	 * Set only by setImage, and only to a path whose file exists; the submit step sends it as
	 * thumb.
	 */
	private String imgPath;
	/** 是否选择了新图片 */
	private boolean isprice = false;
	
	/**activity_new_event_title_container*/
	private View titleContainer,contactContainer,telContainer,eventContentContainer;
	
	/**
	 * Non-null only in edit mode; its id goes into the save request, and after a successful save
	 * it is updated and returned in the result.
	 */
	private EventRegistration er;

	@Override
	protected void initView() {
		// With no cached classes the arrays are made empty, so the loops over them run zero times
		// and the class dialog shows no rows.
		if(classInfors != null){
			items = new String[classInfors.size()];
			itemsIDs = new String[classInfors.size()];
			selects = new boolean[classInfors.size()];
			int i = 0;
	
			for(ClassBean cb:classInfors){
				items[i] = cb.getTitle();
				itemsIDs[i] = cb.getId();
				selects[i] = false;
				i++;
			}
		}else{
			items = new String[0];
			itemsIDs = new String[0];
			selects = new boolean[0];
		}

		setContentView(R.layout.activity_new_event_t);
		startButton = (Button) findViewById(R.id.activity_new_event_start_time_button);
		endButton = (Button) findViewById(R.id.activity_new_event_end_time_button);
		title = (EditText) findViewById(R.id.activity_new_event_title_edittext_);
		contact = (EditText) findViewById(R.id.activity_new_event_contact_edittext);
		tel = (EditText) findViewById(R.id.activity_new_event_tel_edittext);
		eventContent = (EditText) findViewById(R.id.activity_new_event_content_edittext);
		needCount = (CheckBox) findViewById(R.id.activity_new_event_need_count_checkbox);
		iv_pic = (ImageView) findViewById(R.id.activity_new_notify_content_iv_pic);
		add_reviseText = (TextView) findViewById(R.id.activity_new_notify_content_iv_pic_add);
		((TextView) findViewById(R.id.view_title_bar_title_textview))
				.setText(R.string.t_info_ui_10);
		
		titleContainer = findViewById(R.id.activity_new_event_title_container);
		contactContainer = findViewById(R.id.activity_new_event_contact_container);
		telContainer = findViewById(R.id.activity_new_event_tel_container);
		eventContentContainer = findViewById(R.id.activity_new_event_content_container);


		selectClassTextView = (TextView) findViewById(R.id.activity_new_event_classs_textview);

		action = (Button) findViewById(R.id.view_title_bar_right_button);
		action.setVisibility(View.VISIBLE);
		action.setOnClickListener(this);
		action.setText(getResources().getString(R.string.sendpublish));
		action.setBackgroundDrawable(null);
		
		// Prefills the contact fields from the signed-in user; in edit mode fillData overwrites
		// them with the event's own values.
		if(AppContext.username != null){
			contact.setText(AppContext.username);
		}
		if(AppContext.tel != null){
			tel.setText(AppContext.tel);
		}
	}

	@Override
	protected void setListener() {
		// Each control here routes to onClick, which dispatches on the view id.
		findViewById(R.id.activity_new_notify_content_iv_pic).setOnClickListener(
				this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		startButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
		findViewById(R.id.activity_new_event_classs).setOnClickListener(this);
		selectClassTextView.setOnClickListener(this);
		findViewById(R.id.activity_new_event_start_time_Relative).setOnClickListener(this);
		findViewById(R.id.activity_new_event_end_time_Relative).setOnClickListener(this);
	}
	
	/**
	 * The right title bar button submits; the class, date and picture controls open their pickers;
	 * the left button closes without a result.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button: // 返回
			finish();
			break;
		case R.id.view_title_bar_right_button: // action 发布
			// Nothing is sent unless every check in checkInput passes; the loading dialog is
			// closed again in the task's onPostExecute.
			if(checkInput()){
				showLoadDialog();
				// Slots 0 to 6 hold title, contact, phone, start text, end text, content and the
				// joined class ids.
				String[] info = new String[7];
				info[0] = title.getText().toString();
				info[1] = contact.getText().toString();
				info[2] = tel.getText().toString();
				info[3] = startButton.getText().toString();
				info[4] = endButton.getText().toString();
				info[5] = eventContent.getText().toString();
				boolean needCount = this.needCount.isChecked();
				StringBuilder sb = new StringBuilder();
				// Joins the ticked class ids with commas and then drops the trailing comma, e.g.
				// ids {7,8,9} with ticks {true,false,true} give "7,9".
				for (int i = 0; i < itemsIDs.length; i++) {
					if (selects[i]) {
						sb.append(itemsIDs[i]).append(",");
					}
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				info[6] = sb.toString();
				Map<String, String> params = new LinkedHashMap<String, String>();
				// The url entry only tells the task where to post; the task removes it before the
				// map is sent.
				if (modify) {
					params.put("url", URLs.saveActivityUrl);
					params.put("id", er.getId());
				} else {
					params.put("url", URLs.PUBLISHADVICES);
				}
				// 日期转换为秒
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				long strtime = 0;
				long endtime = 0;
				// Turns the button texts into epoch seconds; if either text fails to parse, both
				// the start and end values stay 0.
				try {
					strtime = simpleDateFormat.parse(info[3]).getTime() / 1000;
					endtime = simpleDateFormat.parse(info[4]).getTime() / 1000;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// thumb carries a local path only when one exists on disk, otherwise an empty
				// string; SendEventReg decides from this and isprice whether to upload.
				if (!StringUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
					params.put("thumb", imgPath);
				} else {
					params.put("thumb", "");
				}
				params.put("userid", AppContext.teacherid);
				params.put("school_id", AppContext.school_id);
				params.put("class_id", info[6]);
				params.put("publish_type", "sport");
				params.put("title", info[0]);
				params.put("content", info[5]);
				params.put("applystime", String.valueOf(strtime));
				params.put("applymtime", String.valueOf(endtime));
				params.put("linkman", info[1]);
				params.put("linktel", info[2]);
				// Type "3" marks an event that counts sign-ups, "2" one that does not; fillData
				// reads "3" back to set the checkbox.
				if (needCount) {
					params.put("type", "3");
				} else {
					params.put("type", "2");
				}
				// The single map is wrapped in an array to match the task's varargs parameter.
				new SendEventReg().start(new Map[] { params });
			}
			break;
		case R.id.activity_new_event_classs: // 选择班级
		case R.id.activity_new_event_classs_textview: // 选择班级
		case R.id.activity_new_event_classs_relative: // 选择班级
			// The dialog gets a copy of the ticks, so dismissing it without confirming leaves this
			// screen's selection unchanged.
			selectClassDialog dialog = new selectClassDialog();
			dialog.setParams(items, itemsIDs, selects);
			dialog.show(getSupportFragmentManager(), "");
			break;
		case R.id.activity_new_event_start_time_button: // 开始时间
		case R.id.activity_new_event_start_time_Relative:
			showDateDialog(WHICH_START);
			break;
		case R.id.activity_new_event_end_time_button: // 结束时间
		case R.id.activity_new_event_end_time_Relative:
			showDateDialog(WHICH_END);
			break;
		case R.id.activity_new_notify_content_iv_pic:
			showPickPicDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks every field rather than stopping at the first failure, so all empty fields shake
	 * together and both toasts can appear. It does not compare the dates, because the pickers
	 * already keep their order.
	 */
	public boolean checkInput(){
		boolean isOk = true;
		Animation an = AnimationUtils.loadAnimation(this, R.anim.cycle_shake);
		String s = title.getText().toString();
		if(StringUtils.isEmpty(s)){
			titleContainer.startAnimation(an);
			isOk = false;
		}
		s = contact.getText().toString();
		if(StringUtils.isEmpty(s)){
			contactContainer.startAnimation(an);
			isOk = false;
		}
		s = tel.getText().toString();
		if(StringUtils.isEmpty(s)){
			telContainer.startAnimation(an);
			isOk = false;
		}
		s = eventContent.getText().toString();
		if(StringUtils.isEmpty(s)){
			eventContentContainer.startAnimation(an);
			isOk = false;
		}
		
		// A date counts as chosen once its Date field is set, by a picker or by fillData in edit
		// mode.
		if(startDate == null || endDate == null){
			Toast.makeText( activity, R.string.t_info_msg_15, Toast.LENGTH_SHORT).show();
			isOk = false;
		}
		// The class choice is judged by the text view, which the dialog's confirm button or
		// fillData fills.
		if(StringUtils.isEmpty(selectClassTextView.getText().toString())){
			Toast.makeText( activity, R.string.t_info_msg_16, Toast.LENGTH_SHORT).show();
			isOk = false;
		}

		return isOk;
	}
	
	
	/**
	 * Edit mode only: copies the passed event into the form, fixes modify and er, and ticks the
	 * event's classes.
	 */
	@Override
	protected void fillData() {
		super.fillData();
		// Stored times carry a clock part; sdf1 renders only the day on the buttons. onPostExecute
		// writes times back in the same pattern with a " 00:00:00" suffix.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		er = (EventRegistration) getIntent().getSerializableExtra(INTENTKEY_DATA);
		if (er != null) {
			((TextView) findViewById(R.id.view_title_bar_title_textview))
					.setText(R.string.t_info_ui_11);
			modify = true;
			
			eventContent.setText(er.getDescription());
			title.setText(er.getTitle());
			tel.setText(er.getTel());
			contact.setText(er.getLinkman());
			// Type "3" means counting is needed, mirroring what the submit step sends.
			if("3".equals(er.getType())){
				needCount.setChecked(true);
			}else{
				needCount.setChecked(false);
			}
			
			// If either stored time fails to parse, any unset date stays null and checkInput will
			// ask the user to pick one.
			try {
				startDate = sdf.parse(er.getStime());
				endDate = sdf.parse(er.getMtime());
				startButton.setText(sdf1.format(startDate));
				endButton.setText(sdf1.format(endDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(classInfors != null){
				String selectClass = er.getIds();
				for(int i = 0;i<classInfors.size();i++){
					ClassBean cb = classInfors.get(i);
					// A class is preselected when its title appears as a whole comma-separated entry
					// of the saved ids text.
					if(("," + selectClass + ",").contains("," + cb.getTitle() + ",")){
						this.selects[i] = true;
					}
				}
				// Showing the saved text lets checkInput pass without reopening the class dialog.
				selectClassTextView.setText(er.getIds());

			}
		}
	}
	

	/**
	 * Opens on today's date. A pick is checked against the other button only when that date is
	 * already set. Texts are built without zero padding; month index 2 and day 5 give "-3-5",
	 * which the yyyy-MM-dd parser still reads.
	 */
	private void showDateDialog(final int which) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (which == WHICH_START) {
							if (endDate != null) {
								String startTime = new StringBuilder(String
										.valueOf(year)).append("-")
										.append(monthOfYear + 1).append("-")
										.append(dayOfMonth).toString();
								// endDate being set means the end button already shows a parseable
								// day, so its text serves as the comparison bound.
								String endTime = endButton.getText().toString();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									Date tempEndDate = sdf.parse(endTime);
									Date tempStartDate = sdf.parse(startTime);
									// An equal start and end day is accepted, so a one-day event
									// is allowed; a later start is rejected with a toast and
									// nothing changes.
									if (tempStartDate.getTime() <= tempEndDate
											.getTime()) {
										startDate = tempStartDate;
										startButton
												.setText(new StringBuilder()
														.append(year)
														.append("-")
														.append(monthOfYear + 1)
														.append("-")
														.append(dayOfMonth)
														.toString());
									} else {
										Toast.makeText(activity, R.string.t_info_msg_18,
												Toast.LENGTH_SHORT).show();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							} else {
								String startTime = new StringBuilder()
										.append(year).append("-")
										.append(monthOfYear + 1).append("-")
										.append(dayOfMonth).toString();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									startDate = sdf.parse(startTime);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								startButton.setText(new StringBuilder()
										.append(year).append("-")
										.append(monthOfYear + 1).append("-")
										.append(dayOfMonth).toString());
							}
						} else {
							// Mirror of the start case: the end must be on or after the shown
							// start day.
							if (startDate != null) {
								String startTime = startButton.getText()
										.toString();
								String endTime = new StringBuilder()
										.append(year).append("-")
										.append(monthOfYear + 1).append("-")
										.append(dayOfMonth).toString();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									Date tempStartDate = sdf.parse(startTime);
									Date tempEndDate = sdf.parse(endTime);
									if (tempEndDate.getTime() >= tempStartDate
											.getTime()) {
										endDate = tempEndDate;
										endButton.setText(new StringBuilder()
												.append(year).append("-")
												.append(monthOfYear + 1)
												.append("-").append(dayOfMonth)
												.toString());
									} else {
										Toast.makeText(activity, R.string.t_info_msg_18,
												Toast.LENGTH_SHORT).show();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							} else {
								// No start yet, so any end day is taken without a check.
								String endTime = new StringBuilder()
										.append(year).append("-")
										.append(monthOfYear + 1).append("-")
										.append(dayOfMonth).toString();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									endDate = sdf.parse(endTime);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								endButton.setText(new StringBuilder()
										.append(year).append("-")
										.append(monthOfYear + 1).append("-")
										.append(dayOfMonth).toString());
							}
						}
					}
				}, year, month, day);
		// The dialog can only be closed with its own buttons, not by a touch outside it or the
		// back key.
		datePickerDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		datePickerDialog.setCancelable(false);// 设置按钮键Dialog不消失
		datePickerDialog.updateDate(year, month, day);
		// Showing a dialog on a finishing activity would fail, so it is shown only while the
		// screen is alive.
		if (null != activity && !activity.isFinishing()) {
			datePickerDialog.show();
		}
	}

	
	/**
	 * Choice 0 starts the camera; the other choice opens the gallery. Each one reports back
	 * through onActivityResult with its own request code.
	 */
	public void showPickPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.t_general_ui_17);
		builder.setItems(new String[] { getString(R.string.t_general_ui_18),
				getString(R.string.t_general_ui_19) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to this file and returns no path, so the field is
							// how onActivityResult finds the photo.
							file = new File(Constants.ImageSaveDir,
									String.valueOf(System.currentTimeMillis())
											+ "_thumb");
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(file));
							startActivityForResult(intent,
									REQUEST_CODE_PICK_PIC_FROM_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent,
									REQUEST_CODE_PICK_PIC_FROM_LOCAL);
						}
					}
				});
		builder.show();
	}
	

	/**
	 * Both branches end in setImage, and set isprice only when a readable file was found; a
	 * cancelled pick changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		String filePath = null;
		if (requestCode == REQUEST_CODE_PICK_PIC_FROM_CAMERA) {// 拍摄
			// -1 is Activity.RESULT_OK; the photo must also exist on disk.
			if (responseCode == -1 && file != null && file.exists()) {
				filePath = file.getAbsolutePath();
				setImage(filePath);
				isprice = true;
			}
		} else {
			if (responseCode == -1) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn,
						null, null, null);
				// The usual route: ask the media store for the file path column of the returned
				// URI and take the first row.
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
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
				if (!StringUtils.isEmpty(filePath)
						&& new File(filePath).exists()) {// 获取数据成功
					setImage(filePath);
					isprice = true;
				}
			}
		}
	}

	/**
	 * Remote addresses are only displayed, with a thumbnail suffix. Local files are scaled into a
	 * new file, and that file's path is kept for upload.
	 */
	private void setImage(String imgPath) {
		if (imgPath.startsWith("http://") || imgPath.startsWith("https://")) {
			// 图片处理
			AppContext.imageLoader.displayImage(
					new StringBuilder(imgPath).append("!300?_upt=")
							.append(StringUtils.makeToUpyunKey_thumb(imgPath))
							.toString(), iv_pic, AppContext.options_thumbnails);
		} else {
			// The scaled copy is written to a separate file so the source image is left untouched.
			String savePath = new File(Constants.ImageSaveDir, String.valueOf(System.currentTimeMillis()) + "_zoom").getAbsolutePath();
			// The rotation degree read from the source file is passed along with the size
			// arguments.
			ImageUtils.ZoomAndSave(savePath, imgPath, 768, 350 * 1024,
					ImageUtils.readPictureDegree(imgPath));
			// If no scaled file was written, the original path is displayed and kept instead.
			if (new File(savePath).exists()) {
				imgPath = savePath;
			}
			AppContext.imageLoader.displayImage("file://" + imgPath, iv_pic,
					AppContext.options_thumbnails_noCacheInDisk);
			// imgPath is assigned only for an existing file, so the submit step never gets a path
			// that is missing from disk.
			if (new File(imgPath).exists()) {
				this.imgPath = imgPath;
			}
		}
		// The preview becomes visible for both remote and local images.
		iv_pic.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Runs the network work off the main thread via BaseTask.start; the string it yields is the
	 * second element of the response array.
	 */
	private class SendEventReg extends BaseTask<Map<String, String>, Void, String>
	{
		/**
		 * Filled in doInBackground and read in onPostExecute to tell a publish request from a save
		 * request.
		 */
		private String url = "";
		/**
		 * Kept so onPostExecute can copy the sent values into the edited event.
		 */
		private Map<String,String> netParams;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a sending notice inside the screen's main container; onPostExecute and onStop
			// cancel it.
			mCrouton = Crouton.show(activity, LayoutInflater.from(activity).inflate(R.layout.new_event_toast,null), R.id.activity_new_event_main_container, false);
		}
		
		@Override
		protected String doInBackground(Map<String, String>... args) {
			// The map is changed in place: url is taken out here, and thumb may be replaced by the
			// uploaded path.
			Map<String,String> params = args[0];
			netParams = params;
			String[] result = { "1002", getString(R.string.t_general_msg_33)};
			url = params.get("url");
			params.remove("url");
			String imgPath = params.get("thumb");
			String[] ret = null;
			// A new event uploads only when a new picture was picked. A save uploads whenever
			// thumb is non-empty, which on submit means a local file exists.
			if (URLs.PUBLISHADVICES.equals(url)) {
				if (isprice) {// 选择了新图片
					return sendNewsWithPic(imgPath, params)[1];
				} else {// 没有选择新图片
					ret = NetUtils.postRequest(NewEventActivity.this, null, null, url,
							null, params, null, true);
				}
				
			} else {
				if (!StringUtils.isEmpty(imgPath)) {
					return sendNewsWithPic(imgPath, params)[1];
				} else {
					ret = NetUtils.postRequest(NewEventActivity.this, null, null, url,
							null, params, null, true);
				}
			}
			return ret[1];
		}
		
		/**
		 * Builds an upload policy from a save key and an expiry time, signs the policy joined with
		 * "&" and the secret, and uploads the file. On success the returned path becomes thumb and
		 * the event request is posted; on failure the upload's own response array is returned.
		 */
		private String[] sendNewsWithPic(String imgPath,Map<String,String>... params) {
			String[] result = { "1002", getString(R.string.t_net_msg3)};
			String policy = "";
			try {
				// The expiry is in epoch seconds, 5,000,000 seconds from now.
				long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000;
				policy = UpYunUtils.makePolicy(
						StringUtils.makeToSAVE_KEY_IMG(1), EXPIRATION,
						"YOUR_UPYUN_BUCKET");
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			String signature = UpYunUtils.signature(policy+ "&"+ "YOUR_UPYUN_FORM_API_SECRET");
			String[] ret = NetUtils.upload(policy, signature,"YOUR_UPYUN_BUCKET", imgPath, null);
			// "IM_000" with a non-empty path is the only response treated as a successful upload.
			if ("IM_000".equals(ret[0]) && !StringUtils.isEmpty(ret[1])) {
				imgPath = ret[1];
				// A leading slash is dropped, so "/a/b.jpg" is sent as "a/b.jpg".
				if(imgPath.length() > 0 && imgPath.substring(0, 1).contains("/")){
					imgPath = imgPath.substring(1, imgPath.length());
				}
				Map<String,String> p = params[0];
				p.put("thumb", imgPath);
				ret = NetUtils.postRequest(NewEventActivity.this, null, null, url,
						null, p, null, true);
			}else{
				ToastUtils.showShortToastOnUI(activity,
						getString(R.string.t_info_msg_10));
			}
			return ret;
		}
			
		/**
		 * The notice and the loading dialog are closed first, so they disappear on every outcome.
		 * An empty result leaves the screen open with no message.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (mCrouton != null) {
				mCrouton.cancel(true);
			}
			mCrouton = null;
			super.onPostExecute(result);
			closeProgressLoadingDialog();
			if(StringUtils.isEmpty(result))
				return ;
			// The outcome is read from the server text: it is treated as success or failure if it
			// contains the word for either, otherwise the text itself is shown.
			if(url.equals(URLs.PUBLISHADVICES)){
				if(result.contains("成功")){
					ToastUtils.showShortToast(activity, R.string.t_info_msg_21);
					Intent it = new Intent();
					it.putExtra("result", true);
					// Result code 403 with result=true tells the caller to refresh; an analytics
					// event tagged with the school follows.
					setResult(403, it);
					finish();
					HashMap<String, String> sendMsg = new HashMap<String, String>();
					sendMsg.put("SCHOOL_NAME", new StringBuilder(String.valueOf(AppContext.companyname)).append("_").append(AppContext.company_id).toString());
					MobclickAgent.onEvent(activity, "T_Android_Activity", sendMsg);
				}else if(result.contains("失败")){
					ToastUtils.showShortToast(activity, R.string.t_info_msg_19);
				}else{
					ToastUtils.showShortToast(activity, result);
				}
			}else{
				// Save branch: updates er with the values just sent and returns it, so the caller
				// can show the change without reloading.
				if(result.contains("成功")){
					ToastUtils.showShortToast(activity, R.string.t_info_msg_20);
					// The ids field holds class titles, which is what fillData matches on. Ids
					// "7,9", with class 7 titled "A" and 9 titled "B", become "A,B,".
					String classid = netParams.get("class_id");
					if(!StringUtils.isEmpty(classid))
					{
						if(classid.contains(",")){
							String[] split = classid.split(",");
							if(split != null && split.length > 0)
							{
								String tempClassid = "";
								List<String> asList = Arrays.asList(split);
								if(AppContext.classInfos != null && AppContext.classInfos.size() > 0)
								{
									for(ClassBean classBean : AppContext.classInfos)
									{
										if(classBean != null && asList.contains(classBean.getId()))
										{
											tempClassid += classBean.getTitle()  + ",";
										}
									}
								}
								er.setIds(tempClassid);
							}
						}else{
							if(AppContext.classInfos != null && AppContext.classInfos.size() > 0)
							{
								for(ClassBean classBean : AppContext.classInfos)
								{
									if(classBean != null && classid.equals(classBean.getId()))
									{
										er.setIds(classBean.getTitle()  + ",");
										break;
									}
								}
							}
						}
					}
					er.setTitle(netParams.get("title"));
					er.setDescription(netParams.get("content"));
					// Times come from the buttons with " 00:00:00" appended, so fillData's pattern
					// can parse them on the next edit.
					String stime = startButton.getText().toString();
					if(!StringUtils.isEmpty(stime))
					{
						er.setStime(stime + " 00:00:00");
					}
					String mtime = endButton.getText().toString();
					if(!StringUtils.isEmpty(mtime))
					{
						er.setMtime(mtime + " 00:00:00");
					}
					er.setLinkman(netParams.get("linkman"));
					er.setTel(netParams.get("linktel"));
					er.setType(netParams.get("type"));
					Intent it = new Intent();
					it.putExtra("bean", er);
					it.putExtra("result", true);
					setResult(403, it);
					finish();
					HashMap<String, String> sendMsg = new HashMap<String, String>();
					sendMsg.put("SCHOOL_NAME", new StringBuilder(String.valueOf(AppContext.companyname)).append("_").append(AppContext.company_id).toString());
					MobclickAgent.onEvent(activity, "T_Android_Activity", sendMsg);
				}else if(result.contains("失败")){
					ToastUtils.showShortToast(activity, R.string.t_info_msg_22);
				}else{
					ToastUtils.showShortToast(activity, result);
				}
			}
		}
	}
	
	/**
	 * Cancels the notice when the screen stops, so it does not outlive the activity.
	 */
	@Override
	protected void onStop() {
		if (mCrouton != null) {
			mCrouton.cancel();
			mCrouton = null;
		}
		super.onStop();
	}

	private Crouton mCrouton;
	
	
	

	
	/**
	 * A multi-choice class picker. It edits its own copy of the ticks, and on confirm it writes
	 * them back to the host activity and refreshes the class text.
	 */
	public static class selectClassDialog extends DialogFragment implements 
		DialogInterface.OnMultiChoiceClickListener ,
		DialogInterface.OnClickListener {
		private String[] items;
		private boolean[] selects;
		private String[] itemsIDs;
		/**
		 * The ticks are copied, so changes made in the dialog reach the activity only through the
		 * confirm button.
		 */
		public void setParams(String[] items,String[] itemsIDs,boolean[] selects){
			this.items = items;
			this.itemsIDs = itemsIDs;
			this.selects = new boolean[selects.length];
			for(int i=0;i<selects.length;i++)
				this.selects[i] = selects[i];
			// Kept as arguments too, so a recreated screen gets the picker back with its ticks.
			Bundle args = new Bundle();
			args.putStringArray("items", items);
			args.putStringArray("itemsIDs", itemsIDs);
			args.putBooleanArray("selects", this.selects);
			setArguments(args);
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// After recreation the fields start out null, so the picker is rebuilt from the saved
			// arguments.
			if(items == null){
				items = getArguments().getStringArray("items");
				itemsIDs = getArguments().getStringArray("itemsIDs");
				selects = getArguments().getBooleanArray("selects");
			}
			AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.t_general_ui_41);
			// Passing the tick array makes the rows open with their current ticks; each toggle
			// calls the three-argument onClick.
			builder.setMultiChoiceItems(items, selects, this);
			builder.setPositiveButton(R.string.t_general_ui_5, this);
			
			return builder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			// Records each toggle in the dialog's own copy.
			selects[which] = isChecked;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The host must be a NewEventActivity; the confirmed ticks become its selects array.
			NewEventActivity activity = (NewEventActivity) getActivity();
			activity.selects = this.selects;
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<selects.length;i++){
				if(selects[i]){
					sb.append(items[i]).append(",");
				}
			}
			// Joins the ticked titles with commas, e.g. "A,B". With nothing ticked the text is
			// cleared, which makes checkInput ask for a class.
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length()-1);
				activity.selectClassTextView.setText(sb.toString());
			}else{
				activity.selectClassTextView.setText("");
			}
			this.dismiss();
		}
		
		
	}
	
	
}
