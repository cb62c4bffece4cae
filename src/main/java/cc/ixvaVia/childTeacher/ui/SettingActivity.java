/*
 * Runs the teacher settings screen: it shows the teacher's avatar and two message-count badges,
 * lets the user replace the avatar, clears cached media, checks for app updates and opens the
 * other settings screens. The avatar change runs as a chain of activity results: camera or
 * gallery, then a square crop into a temp file, then UploadHeadImageTask, which uploads the file,
 * registers the returned path with the server and reloads the image. The field headFileTemp
 * carries the file between these steps. CheckUpdate posts to the update URL, parses a Version and
 * picks a force or optional update dialog. The counts refresh on every resume and whenever the
 * shared send listener fires.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.SendBabyNewsListener;
import cc.ixvaVia.childTeacher.bean.Version;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.CustomMultiPartEntity;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.service.DownloadService;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.upyun.UpYunException;
import cc.ixvaVia.childTeacher.upyun.UpYunUtils;
import cc.ixvaVia.childTeacher.util.FileUtils;
import cc.ixvaVia.childTeacher.util.ImageUtils;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtil;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.LoadingDialog;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen. initView must run before setListener and queryDrafts, because those use the
 * views that initView looks up.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "<SettingActivity>";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult. The
	 * feedback screen uses the literal 100 instead.
	 */
	public static final int REQUEST_CODE_PICK_PIC_FROM_LOCAL = 1;

	public static final int REQUEST_CODE_PICK_PIC_FROM_CAMERA = 2;

	public static final int REQUEST_CODE_IMAGE_CROP = 3;

	/**
	 * Alias of this activity, used by the dialogs and inner tasks where a plain this would point
	 * to the inner class.
	 */
	private Activity activity = this;

	private ImageView teacherHead;

	private LoadingDialog progressDialog;

	/**
	 * Shared across the avatar flow: it is the camera's capture target, then the crop's input,
	 * then it is replaced by the crop output file that gets uploaded.
	 */
	private File headFileTemp;

	private TextView tv_draftsmsgcounts, tv_sendmsgcounts;// 待发送信件计数

	/**
	 * Kept in a field so onDestroy can tell whether the global listener is still this instance's.
	 */
	private SendBabyNewsListener sendListener;
	

	@Override
	public void onResume() {
		// Counts are re-read on every resume so they reflect changes made in the drafts or sent
		// screens.
		super.onResume();
		queryDrafts();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.setlayout);
		tv_draftsmsgcounts = (TextView) findViewById(R.id.setting_tv_msgcounts);
		tv_sendmsgcounts = (TextView) findViewById(R.id.setting_tv_sendmsgcounts);
		// Publishes the listener in a static slot so code elsewhere can trigger a count refresh on
		// this screen.
		Constants.sendListener = sendListener = new SendBabyNewsListener() {
			@Override
			public void onReceive() {
				queryDrafts();
			}
		};
		teacherHead = (ImageView) findViewById(R.id.setting_iv_icon);
		// With a stored URL, loads it with the "!t150" suffix plus an _upt query built by
		// StringUtils; otherwise shows the bundled default header.
		if (!StringUtils.isEmpty(AppContext.thumb_url)) {
			AppContext.imageLoader.displayImage(AppContext.thumb_url
					+ "!t150?_upt="
					+ StringUtils.makeToUpyunKey_thumb(AppContext.thumb_url,
							"!t150"), teacherHead, AppContext.options_icon_T);
		} else {
			teacherHead.setImageResource(R.drawable.login_header);
		}
	}

	/**
	 * Fills both badges from the local DAO for the current user. Each badge is hidden at zero and
	 * capped at "99+".
	 */
	private void queryDrafts() {
		// 查询草稿数量
		int noSendCounts = Send_BabyNewsDAO.getInstance().countsData(
				AppContext.userid, 9);
		LogUtils.d(TAG, "noSendCounts----->" + noSendCounts);
		if (noSendCounts > 0) {
			// For example, 150 shows "99+", 42 shows "42", and 0 hides the badge.
			if (noSendCounts > 99) {
				tv_draftsmsgcounts.setText("99+");
			} else {
				tv_draftsmsgcounts.setText(String.valueOf(noSendCounts));
			}
			tv_draftsmsgcounts.setVisibility(View.VISIBLE);
		} else {
			tv_draftsmsgcounts.setVisibility(View.GONE);
		}

		// The second badge counts records the DAO reports as neither unsent nor successful.
		int sendmsgcounts = Send_BabyNewsDAO.getInstance()
				.countsDataExcludeNoSendAndSuccess(AppContext.userid);
		LogUtils.d(TAG, "sendmsgcounts----->" + sendmsgcounts);
		if (sendmsgcounts > 0) {
			if (sendmsgcounts > 99) {
				tv_sendmsgcounts.setText("99+");
			} else {
				tv_sendmsgcounts.setText(String.valueOf(sendmsgcounts));
			}
			tv_sendmsgcounts.setVisibility(View.VISIBLE);
		} else {
			tv_sendmsgcounts.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		teacherHead.setOnClickListener(this);
		findViewById(R.id.setting_ll_icon).setOnClickListener(this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.setting_password).setOnClickListener(this);
		findViewById(R.id.setting_clearcache).setOnClickListener(this);
		findViewById(R.id.setting_update).setOnClickListener(this);
		findViewById(R.id.setting_suggest).setOnClickListener(this);
		findViewById(R.id.setting_weibo).setOnClickListener(this);
		findViewById(R.id.setting_aboutus).setOnClickListener(this);
		findViewById(R.id.setting_drafts).setOnClickListener(this);
		findViewById(R.id.setting_sendmsg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		// Tapping either the avatar image or its row opens the same picker.
		case R.id.setting_iv_icon:
		case R.id.setting_ll_icon:
			showPickPicDialog();
			break;
		case R.id.setting_drafts:// 草稿箱
			// The drafts and sent boxes share one activity; the isDrafts extra selects which list
			// it shows.
			intent = new Intent(activity, DraftsTActivity.class);
			intent.putExtra("isDrafts", true);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_out);
			break;
		case R.id.setting_sendmsg:// 发送箱
			intent = new Intent(activity, DraftsTActivity.class);
			intent.putExtra("isDrafts", false);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_out);
			break;
		case R.id.setting_password:
			// 显示修改密码
			intent = new Intent(SettingActivity.this, PasswordActivity.class);
			// Passes the string "0" under isclose to the password screen.
			intent.putExtra("isclose", "0");
			startActivity(intent);
			overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_out);
			break;
		case R.id.setting_clearcache:
			// While Constants.isSending is true, clearing the cache first asks for confirmation.
			// Only the negative button starts the delete; the positive button just closes the
			// dialog.
			if (Constants.isSending) {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.t_general_ui_1)
						.setMessage(R.string.t_setting_ui_10)
						.setPositiveButton(R.string.t_general_ui_2, null)
						.setNegativeButton(R.string.t_general_ui_5,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new DeleteCacheTask()
												.start(new Void[] {});
									}
								}).create();
				// Skips showing the dialog when the activity is already finishing.
				if (!activity.isFinishing()) {
					alertDialog.show();
				}
			} else {
				new DeleteCacheTask().start(new Void[] {});
			}
			break;
		case R.id.setting_update:
			// The update check runs only when NetUtil reports a connection; otherwise a
			// network-failure toast is shown.
			if (NetUtil.checkNet(this)) {
				new CheckUpdate().execute();
			} else {
				Toast.makeText(this, R.string.netfail, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.setting_suggest:
			intent = new Intent(activity, OpinionActivity.class);
			// The feedback screen is started for a result under code 100, which onActivityResult
			// handles below.
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_out);
			break;
		case R.id.setting_weibo:
			intent = new Intent(this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_out);
			break;
		case R.id.setting_aboutus:
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PICK_PIC_FROM_LOCAL:
			if (resultCode == RESULT_OK) {
				// Gallery result: resolve the picked Uri to a real file path so it can be passed
				// to the crop action as a file Uri.
				Uri uri = data.getData();
				String filePath = null;
				if (uri != null) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri,
							filePathColumn, null, null, null);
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
					// The break leaves the switch, so no crop is started when no path was found.
					if (filePath == null) {
						ToastUtils.showShortToast(this, R.string.t_general_msg_2);
						break;
					}
					// Requests a 1:1 crop scaled to 400 by 400 and written to a new timestamped
					// file in ImageSaveDir.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(new File(filePath))
							, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 400);
					intent.putExtra("outputY", 400);
					
					// headFileTemp now points at the crop output, which is the file that the
					// crop-result branch checks and uploads.
					headFileTemp = new File(Constants.ImageSaveDir + "/"
							+ System.currentTimeMillis() + ".jpg");
					Uri outPutFile = Uri.fromFile(headFileTemp);
					intent.putExtra("output", outPutFile);
					startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
				}
			}
			break;
		case REQUEST_CODE_PICK_PIC_FROM_CAMERA:
			try {
				// Camera result: the capture went to the file chosen in showPickPicDialog. Any
				// exception, including headFileTemp being unset, is caught and ends in a failure
				// toast.
				if (resultCode == RESULT_OK && headFileTemp.exists()) {
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(headFileTemp), "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 400);
					intent.putExtra("outputY", 400);
					// Reassigned after the crop input Uri has been built, so the capture file
					// remains the crop's source and the new file becomes its output.
					headFileTemp = new File(Constants.ImageSaveDir + "/"
							+ System.currentTimeMillis() + ".jpg");
					Uri outPutFile = Uri.fromFile(headFileTemp);
					intent.putExtra("output", outPutFile);
					startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShortToast(this, R.string.t_general_msg_2);
			}
			break;
		case REQUEST_CODE_IMAGE_CROP:
			// After a successful crop, the local file is shown at once as a preview and then
			// uploaded in the background.
			if (resultCode == RESULT_OK && headFileTemp.exists()) {
				AppContext.imageLoader.displayImage("file://"
						+ headFileTemp.getAbsolutePath(), teacherHead,
						AppContext.options_icon);
				new UploadHeadImageTask().start(new String[] { headFileTemp
						.getAbsolutePath() });
			}
			break;
		// Result from the feedback screen; a true "result" extra shows a non-cancelable
		// confirmation dialog.
		case 100:
			if (data != null && data.getBooleanExtra("result", false)) {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.t_general_ui_102)
						.setCancelable(false)
						.setMessage(R.string.t_setting_ui_11)
						.setPositiveButton(R.string.t_general_ui_103, null)
						.create().show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item 0 opens the camera with a fresh timestamped output file; any other item opens the
	 * gallery picker. Both go back through onActivityResult.
	 */
	public void showPickPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.t_general_ui_17);
		String[] array = new String[] { getString(R.string.t_general_ui_18),
				getString(R.string.t_general_ui_19) };
		builder.setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				if (which == 0) {
					// 相机
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					headFileTemp = new File(Constants.ImageSaveDir + "/"
							+ System.currentTimeMillis() + ".jpg");
					Uri outPutFile = Uri.fromFile(headFileTemp);
					intent.putExtra("output", outPutFile);
					startActivityForResult(intent,
							REQUEST_CODE_PICK_PIC_FROM_CAMERA);
				} else {
					// 相册
					intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent,
							REQUEST_CODE_PICK_PIC_FROM_LOCAL);
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onPause() {
		// Dismisses the loading dialog when the screen leaves the foreground. Errors during the
		// dismiss are only printed.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the static listener only if it is still this instance's, so a listener set later
		// by another instance is left alone.
		if (Constants.sendListener == sendListener) {
			Constants.sendListener = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns the installed versionName, or "" if the package lookup throws NameNotFoundException.
	 */
	public static String getVersion(Context context) {// 获取版本号
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Checks the server for a newer teacher build. A progress dialog covers the request, and the
	 * result decides which dialog appears.
	 */
	private class CheckUpdate extends AsyncTask<Void, Void, Version> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field so that onPause can also dismiss it.
			progressDialog = new LoadingDialog(activity,
					getString(R.string.t_general_ui_104));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Version doInBackground(Void... params) {
			Version version = null;
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("token", Constants.teacher.getToken());
			netParams.put("type", "teacher");
			netParams.put("userid", AppContext.teacherid);
			// The result array holds a status code at index 0 and the body or an error message at
			// index 1. Only "IM_000" counts as success.
			String[] results = NetUtil.postRequest(activity, null, null,
					URLs.checkUpdateUrl, null, netParams, null, true);
			if ("IM_000".equals(results[0])) {
				version = parseData(results[1]);
			} else {
				// 查询失败
				ToastUtils.showShortToastOnUI(activity, results[1]);
			}
			return version;
		}

		@Override
		protected void onPostExecute(Version result) {
			super.onPostExecute(result);
			// The dialog is dismissed only when the activity is not finishing. A null Version,
			// from a failed request or a parse error, shows the check-failed toast.
			if (!activity.isFinishing()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
			if (result != null) {
				checkUpdate(result);
			} else {
				ToastUtils.showShortToast(activity, R.string.t_setting_ui_12);
			}

		}

		/**
		 * Reads the first element of the "data" array as JSON text and maps it to Version with
		 * Gson. A JSONException gives null.
		 */
		private Version parseData(String json) {
			Version version = null;
			// 如果成功，解析数据
			try {
				// 构建json对象
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				String data = jsonArray.getString(0);
				// 转换为对象
				Gson gson = new Gson();
				version = gson.fromJson(data, Version.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return version;
		}

		// 检查更新
		private void checkUpdate(Version version) {
			// Compares the server's teacher version number with the installed versionCode for this
			// package name.
			try {
				PackageManager p = activity.getPackageManager();
				PackageInfo packageInfo = p
						.getPackageInfo("cc.ixvaVia.childTeacher", 0);
				long versionCode = packageInfo.versionCode;
				if (version.getVersions_teacher() > versionCode) {
					// A newer build whose log is empty or lacks the marker text "重要更新" gets the
					// optional dialog; otherwise the forced dialog is shown.
					if (StringUtils.isEmpty(version.getVersions_log_teacher())
							|| !version.getVersions_log_teacher().contains(
									"重要更新")) {
						showOptionUpdateDialog(version);
					} else {
						showForceUpdateDialog(version);
					}
				} else {
					// When the app is already current, shows a toast with the installed version
					// name.
					String versionName = activity.getPackageManager()
							.getPackageInfo("cc.ixvaVia.childTeacher", 0).versionName;
					ToastUtils.showLongToast(activity,
							getString(R.string.t_setting_msg_2) + versionName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Non-cancelable dialog with a single button that starts the download, so the user cannot
		 * dismiss it without choosing to update.
		 */
		private void showForceUpdateDialog(final Version version) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.t_general_ui_21)
					.setCancelable(false)
					.setMessage(version.getVersions_log_teacher())
					.setNegativeButton(R.string.t_general_ui_22,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 如果是强制更新，直接下载并安装软件
									if (!NetUtil.checkNet(activity)) {
										ToastUtils.showShortToast(activity,
												R.string.netfail);
									} else if (!StringUtils.isEmpty(version
											.getPath_teacher())) {
										Intent intent = new Intent(activity,
												DownloadService.class);
										// canCancel false is passed for the forced update; the
										// optional dialog passes true.
										intent.putExtra("canCancel", false);
										intent.putExtra("url",
												version.getPath_teacher());
										activity.startService(intent);
									} else {
										ToastUtils.showLongToast(activity,
												R.string.t_general_msg_5);
									}
								}
							}).create();
			// Shown only while the activity is alive, since the dialog may be built after the
			// request finishes.
			if (activity != null && !activity.isFinishing()) {
				alertDialog.show();
			}
		}

		/**
		 * Same download path as the forced dialog, but with a second button that only dismisses.
		 */
		private void showOptionUpdateDialog(final Version version) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.t_general_ui_21)
					.setCancelable(false)
					.setMessage(version.getVersions_log_teacher())
					.setPositiveButton(R.string.t_general_ui_2,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.t_general_ui_23,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (!NetUtil.checkNet(activity)) {
										ToastUtils.showShortToast(activity,
												R.string.netfail);
									} else if (!StringUtils.isEmpty(version
											.getPath_teacher())) {
										Intent intent = new Intent(activity,
												DownloadService.class);
										intent.putExtra("canCancel", true);
										intent.putExtra("url",
												version.getPath_teacher());
										activity.startService(intent);
									} else {
										ToastUtils.showLongToast(activity,
												R.string.t_general_msg_5);
									}
								}
							}).create();
			if (activity != null && !activity.isFinishing()) {
				alertDialog.show();
			}
		}
	}

	/**
	 * Deletes the contents of the seven cache and save directories in the background, showing a
	 * loading dialog during the work and a done toast afterwards.
	 */
	private class DeleteCacheTask extends BaseTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each directory is passed to FileUtils.delAllFile in turn. The list includes
			// ImageSaveDir, where the avatar temp files are also written.
			List<String> paths = new ArrayList<String>();
			paths.add(Constants.ImageCacheDir);
			paths.add(Constants.ImageSaveDir);
			paths.add(Constants.MusicCacheDir);
			paths.add(Constants.SoundSaveDir);
			paths.add(Constants.VideoSaveDir);
			paths.add(Constants.VideoCacheDir);
			paths.add(Constants.FileSaveDir);
			for (String path : paths) {
				FileUtils.delAllFile(path);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoadDialog();
			ToastUtils.showShortToast(activity, R.string.t_setting_msg_1);
		}

	}

	/**
	 * Uploads the cropped avatar, records the uploaded path with the server, then reloads the
	 * avatar from AppContext.thumb_url.
	 */
	private class UploadHeadImageTask extends
			BaseTask<String, Long, String> implements
			CustomMultiPartEntity.ProgressListener {

		@Override
		protected String doInBackground(String... params) {
			String authorization = "";
			// 计算过期时间，单位秒
			try {
				// The policy expiry in epoch seconds is now plus 5,000,000 seconds, about 57.9
				// days.
				long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000;

				// 上传的空间名
				String BUCKET = "dorvivio-img";

				// Builds the upload policy from a generated save key, the expiry and the bucket.
				// If UpYunException is thrown, authorization stays "".
				String save_key = StringUtils.makeToSAVE_KEY_IMG(1);

				authorization = UpYunUtils.makePolicy(save_key, EXPIRATION,
						BUCKET);
			} catch (UpYunException e) {
				e.printStackTrace();
			}

			// 缩放图片
			ImageUtils.ZoomAndSave(params[0], params[0], 400, 150 * 1024L,
					ImageUtils.readPictureDegree(params[0]));
			String KEY = "YOUR_UPYUN_FORM_API_SECRET";
			// The form signature is computed over the policy string joined with KEY by "&".
			String signature = UpYunUtils.signature(authorization + "&" + KEY);
			String[] results = NetUtils.upload(authorization, signature,
					"dorvivio-img", params[0], this);
			// The server is told about the new thumb only when the upload returns "IM_000" and a
			// non-empty path. Otherwise the failure message is toasted on the UI thread.
			if ("IM_000".equals(results[0]) && !StringUtils.isEmpty(results[1])) {
				// 设置老师头像
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("token", AppContext.token);
				netParams.put("userid", AppContext.teacherid);
				// Drops the first character of the uploaded path before sending it as b_thumb.
				netParams.put("b_thumb", results[1].substring(1));
				results = NetUtils.postRequest(activity, null, null,
						URLs.teacherThumbUrl, null, netParams, null, true);
				if ("IM_000".equals(results[0])) {
					String s = null;
					try {
						JSONObject jsonObject = new JSONObject(results[1])
								.optJSONArray("data").getJSONObject(0);
						s = jsonObject.getString("responseStatus");
						// Only status "1001" updates AppContext.thumb_url with the returned avatar
						// and shows the success toast. A parse error leaves s null.
						if ("1001".equals(s)) {
							AppContext.thumb_url = jsonObject
									.getString("avatar");
							ToastUtils.showLongToastOnUI(activity,
									getString(R.string.t_general_msg_3));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Logs an analytics event tagged with the school name and id once the server
					// call succeeds, whatever status it returned.
					HashMap<String, String> sendMsg = new HashMap<String, String>();
					sendMsg.put("SCHOOL_NAME", AppContext.companyname + "_"
							+ AppContext.company_id);
					MobclickAgent.onEvent(activity, "T_Android_Picture",
							sendMsg);
					return s;
				}
			} else {
				ToastUtils.showLongToastOnUI(activity,
						getString(R.string.t_general_msg_4) + results[1]);
			}
			return null;
		}

		@Override
		public void transferred(long num) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs whatever the upload result was, and reloads AppContext.thumb_url with an _upt
			// query from StringUtils.makeToUpyunKey, so a failed upload shows the previous avatar
			// again.
			AppContext.imageLoader.displayImage(AppContext.thumb_url + "?_upt="
					+ StringUtils.makeToUpyunKey(AppContext.thumb_url),
					teacherHead, AppContext.options_icon);
		}

	}
}
