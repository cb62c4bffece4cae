/*
 * Connects to the video download service and uses its binder to draw each list row's progress bar
 * and status label and to handle taps on a row. bindService must be called first, because the
 * connection arrives later in onServiceConnected, and onGetView and onClick do nothing until a
 * binder is in binderList. A tap plays a finished file, reports a download in progress, or checks
 * the network and asks the user before starting the service with the URL. unbindService releases
 * the connection and sets binderList to null, which ends this call sequence.
 */
package cc.ixvaVia.childTeacher.help;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.kind.child.anim.control.Effectstype;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.common.VideoDownloadDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.service.BindDownloadVideoService;
import cc.ixvaVia.childTeacher.ui.VideoPlayerActivityNew;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.CYListDialog;
import cc.ixvaVia.childTeacher.view.niftydialog.NiftyDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoHelper {

	protected static final String TAG = "<VideoUtils>";

	/** 下载服务Binder集合 */
	private List<BindDownloadVideoService.DownloadBinder> binderList = new ArrayList<BindDownloadVideoService.DownloadBinder>();

	/** 父界面对象 */
	private Activity mActivity;
	/** 已下载时背景资源 */
	private int bkgStartRes;
	/** 未下载时背景资源 */
	private int bkgEndRes;

	/** 等待中 */
	private String wainting;
	/** 已下载 */
	private String downloaded;
	/** 未下载 */
	private String notDownloaded;
	/** 下载失败 */
	private String downloadFail;

	/** 标记是否已经执行onGetView方法 */
	private boolean onGetViewHasExecuted;
	/** 服务连接接口对象 */
	private ServiceConnection conn;
	/** 服务绑定成功接口对象 */
	private ICYBindServiceListener bindServiceListener;

	/** 选择对话框 */
	private CYListDialog listDialog;

	/** 非WiFi网络下点击下载提示对话框 */
	private NiftyDialogBuilder mNiftyDialogBuilder;

	/**
	 * With this constructor bindServiceListener stays null, so a later service connection notifies
	 * no one.
	 */
	public VideoHelper(Activity activity, int bkgStartRes, int bkgEndRes) {
		this.mActivity = activity;
		this.bkgStartRes = bkgStartRes;
		this.bkgEndRes = bkgEndRes;
		// The four status labels are read once here and reused for every row.
		this.wainting = activity.getString(R.string.t_download_ui_3);
		this.downloaded = activity.getString(R.string.t_download_ui_2);
		this.notDownloaded = activity.getString(R.string.t_download_ui_4);
		this.downloadFail = activity.getString(R.string.t_download_ui_1);
	}

	/**
	 * The listener is called only when the connection arrives after onGetView has run at least
	 * once.
	 */
	public VideoHelper(Activity activity, int bkgStartRes, int bkgEndRes,
			ICYBindServiceListener listener) {
		this.mActivity = activity;
		this.bkgStartRes = bkgStartRes;
		this.bkgEndRes = bkgEndRes;
		this.wainting = activity.getString(R.string.t_download_ui_3);
		this.downloaded = activity.getString(R.string.t_download_ui_2);
		this.notDownloaded = activity.getString(R.string.t_download_ui_4);
		this.downloadFail = activity.getString(R.string.t_download_ui_1);
		this.bindServiceListener = listener;
	}

	/**
	 * 进行服务绑定
	 */
	public void bindService() {
		// The connection is kept in a field so unbindService can pass the same object that was
		// bound.
		conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, "onServiceDisconnected=====>" + name);
				}

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, "onServiceConnected----->" + service);
				}
				// binderList is null after unbindService, so a connection that arrives after that
				// is dropped.
				if (binderList != null) {
					if (service != null) {
						binderList.add(0, (BindDownloadVideoService.DownloadBinder) service);
					}
				}
				// Rows drawn before the binder existed got no status, because the list was empty
				// then, so the listener is told and can refresh them.
				if (bindServiceListener != null && onGetViewHasExecuted) {
					bindServiceListener.onBindService();
				}
			}
		};
		// 绑定下载视频服务
		Intent intent = new Intent(mActivity, BindDownloadVideoService.class);
		// BIND_AUTO_CREATE creates the service if needed, and the binder is delivered
		// asynchronously to onServiceConnected.
		mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 进行绑定服务解除
	 */
	public void unbindService() {
		// conn is null if bindService was never called, and there is nothing to unbind.
		if (conn != null) {
			mActivity.unbindService(conn); // 解绑视频下载服务
		}
		if (binderList != null) {
			binderList.clear();
			binderList = null;
		}
	}

	/**
	 * 重置复用视图的下载标记
	 */
	public void initVideoView(AudioViewHolder holder) {
		// Clears the URL tags that onGetView sets, so a reused row no longer carries the previous
		// item's URL.
		holder.pb_downloadprogress.setTag(null);
		holder.tv_downloadstatus.setTag(null);
	}

	/**
	 * 根据下载状态刷新视图
	 */
	public void onGetView(String downloadUrl, AudioViewHolder holder) {
		// Recorded so that a service connection arriving later triggers bindServiceListener.
		onGetViewHasExecuted = true;
		// Both views are tagged with the row's URL before they may be handed to the binder.
		holder.pb_downloadprogress.setTag(downloadUrl);
		holder.tv_downloadstatus.setTag(downloadUrl);
		// An empty list means the service is not connected yet, and the row is left as it was.
		if (binderList.size() > 0
				&& binderList.get(0) != null) {
			if (binderList.get(0).getDownloadStatus().containsKey(downloadUrl)) {
				switch (binderList.get(0).getDownloadStatus().get(downloadUrl)) {
				// Status 1 shows the waiting label, and the views are registered with the binder
				// so the service can update them.
				case 1:
					holder.pb_downloadprogress.setVisibility(View.INVISIBLE);
					holder.tv_downloadstatus.setText(wainting);
					holder.tv_downloadstatus.setBackgroundResource(bkgEndRes);
					holder.tv_downloadstatus.setVisibility(View.VISIBLE);
					binderList.get(0).setDownloadView(downloadUrl,
							holder.pb_downloadprogress,
							holder.tv_downloadstatus);
					break;
				// Status 2 shows the progress bar, hides the label and registers the views for
				// progress updates.
				case 2:
					holder.pb_downloadprogress.setVisibility(View.VISIBLE);
					holder.tv_downloadstatus.setVisibility(View.INVISIBLE);
					binderList.get(0).setDownloadView(downloadUrl,
							holder.pb_downloadprogress,
							holder.tv_downloadstatus);
					break;
				// Status 3 shows the downloaded label with bkgStartRes and registers nothing,
				// because no updates follow.
				case 3:
					holder.pb_downloadprogress.setVisibility(View.INVISIBLE);
					holder.tv_downloadstatus.setText(downloaded);
					holder.tv_downloadstatus.setBackgroundResource(bkgStartRes);
					holder.tv_downloadstatus.setVisibility(View.VISIBLE);
					break;
				case 4:
					holder.pb_downloadprogress.setVisibility(View.INVISIBLE);
					holder.tv_downloadstatus.setText(downloadFail);
					holder.tv_downloadstatus.setBackgroundResource(bkgEndRes);
					holder.tv_downloadstatus.setVisibility(View.VISIBLE);
					break;
				// Any other status code leaves the row unchanged.
				default:
					break;
				}
			} else {
				// A URL missing from the status map has never been queued, so it gets the
				// not-downloaded label.
				holder.pb_downloadprogress.setVisibility(View.INVISIBLE);
				holder.tv_downloadstatus.setText(notDownloaded);
				holder.tv_downloadstatus.setBackgroundResource(bkgEndRes);
				holder.tv_downloadstatus.setVisibility(View.VISIBLE);
			}
		} else {
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "binder=====>");
			}
		}
	}

	/**
	 * 处理下载按钮点击
	 */
	public void onClick(final String downloadUrl, final ProgressBar pb,
			final TextView tv) {
		// An empty URL cannot be downloaded or played, so only a toast is shown.
		if (StringUtils.isEmpty(downloadUrl)) {
			ToastUtils.showShortToast(mActivity, R.string.t_download_msg_1);
		} else {
			// Before the service connects, a tap does nothing.
			if (binderList.size() > 0
					&& binderList.get(0) != null) {
				// 判断点击视频的下载完成
				if (binderList.get(0).getDownloadStatus()
						.containsKey(downloadUrl)
						&& binderList.get(0).getDownloadStatus()
								.get(downloadUrl) == 3) {
					// 播放本地文件
					File saveFile = new File(Constants.VideoCacheDir, String
							.valueOf(MD5Utils.md5(downloadUrl)) + ".mp4");
					// The local copy is expected at VideoCacheDir/<md5 of URL>.mp4. If status is 3
					// but that file is missing, the status is lowered to 4 in both the map and
					// VideoDownloadDAO, and the row is redrawn here as failed.
					if (saveFile != null && saveFile.exists()) {
						if (LogUtils.DEBUG) {
							LogUtils.d(TAG, "播放本地视频=====>");
						}
						playVideo(saveFile.getAbsolutePath());
					} else {
						if (LogUtils.DEBUG) {
							LogUtils.d(TAG, "文件不存在，标记为失败=====>");
						}
						// 标记为下载失败
						binderList.get(0).getDownloadStatus()
								.put(downloadUrl, 4);
						VideoDownloadDAO.getInstance().updateData(downloadUrl,
								4, 0L);
						pb.setVisibility(View.INVISIBLE);
						tv.setText(downloadFail);
						tv.setBackgroundResource(bkgEndRes);
						tv.setVisibility(View.VISIBLE);
					}

				} else {
					// 判断点击视频是否在下载中
					if (binderList.get(0).getDownloadStatus()
							.containsKey(downloadUrl)
							&& binderList.get(0).getDownloadStatus()
									.get(downloadUrl) != 4) {
						ToastUtils.showShortToast(mActivity,
								R.string.t_download_msg_2);
					} else {
						// 判断网络状态
						int netType = NetUtils.getNetworkType(mActivity
								.getApplicationContext());
						// Network type 0 means no download can start.
						if (netType == 0) {
							ToastUtils.showShortToast(mActivity,
									R.string.t_net_msg5);
						} else {
							// Any network type other than 1 gets a confirmation dialog before the
							// choice dialog.
							if (netType != 1) {
								// The builder is created once and reused, while the click handlers
								// are set again on each tap so they capture the current URL and
								// views.
								if (mNiftyDialogBuilder == null) {
									mNiftyDialogBuilder = new NiftyDialogBuilder(
											mActivity, R.style.dialog_untran);
								}
								mNiftyDialogBuilder
										.withTitle(R.string.t_general_ui_1)
										.withMessage(R.string.t_net_msg12)
										.isCancelableOnTouchOutside(false)
										.withEffect(Effectstype.SlideBottom)
										.withDuration(300)
										.withButton1Text(R.string.t_general_ui_5)
										.withButton2Text(R.string.t_general_ui_2)
										.setCustomView(R.layout.custom_view,
												mActivity)
										.setButton1Click(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Dismissing is skipped for a finishing activity and
												// wrapped in try, because the window may already be
												// gone.
												if (!mActivity.isFinishing()) {
													try {
														mNiftyDialogBuilder
																.dismiss();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												// Only button 1 continues to the choice dialog.
												// Button 2 just closes.
												showSelectDialog(downloadUrl,
														pb, tv);
											}
										})
										.setButton2Click(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (!mActivity.isFinishing()) {
													try {
														mNiftyDialogBuilder
																.dismiss();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										});
								// show is guarded the same way, so no dialog is attached to a
								// finishing activity.
								if (!mActivity.isFinishing()) {
									try {
										mNiftyDialogBuilder.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								showSelectDialog(downloadUrl, pb, tv);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 点击选择下载对话框
	 * 
	 * @param videoUrl
	 * @param pb
	 * @param tv
	 */
	private void showSelectDialog(final String videoUrl, final ProgressBar pb,
			final TextView tv) {
		// There are two choices. Position 0 starts the download, and any other position only
		// closes the dialog.
		String[] items = new String[] {
				mActivity.getString(R.string.t_download_ui_7),
				mActivity.getString(R.string.t_general_ui_2) };
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (!mActivity.isFinishing()) {
						listDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (position) {
				case 0:
					// The waiting label is set, and the views are registered before the service
					// starts, so its first updates reach this row.
					tv.setText(wainting);
					if (binderList.size() > 0
							&& binderList.get(0) != null) {
						binderList.get(0).setDownloadView(videoUrl, pb, tv);
					}
					// 开启视频下载服务
					Intent intent = new Intent(mActivity,
							BindDownloadVideoService.class);
					// The service is started, not bound, with the URL passed under the key
					// "downloadUrl".
					intent.putExtra("downloadUrl", videoUrl);
					mActivity.startService(intent);
					break;
				default:
					break;
				}
			}
		};
		// A new dialog is built on each call, and the field keeps the latest one so the item
		// listener can dismiss it.
		listDialog = new CYListDialog(mActivity, false,
				mActivity.getString(R.string.t_download_msg_3), null, items,
				listener);
		if (!mActivity.isFinishing()) {
			listDialog.show();
		}
	}

	/**
	 * 播放视频
	 */
	private void playVideo(String videoUrl) {
		// The absolute path of the local file is passed under the key "videoUrl".
		Intent intent = new Intent(mActivity, VideoPlayerActivityNew.class);
		intent.putExtra("videoUrl", videoUrl);
		mActivity.startActivity(intent);
	}
	
}
