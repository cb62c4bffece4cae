/*
 * Downloads videos over HTTP into the video cache directory one at a time, tracking each URL's
 * status, byte progress and total length in maps that bound clients read and that are also written
 * to the database through the DAO. onStartCommand queues a URL, marks it waiting and submits a
 * DownloadThread to a single-thread pool. The thread reports to selfDownloadListener, which
 * updates the maps, the database and any registered ProgressBar/TextView through the current
 * activity's UI thread. When a download ends the URL leaves the queue, and the service stops once
 * the queue is empty. onCreate must run first, since it builds every map the other methods use.
 */
package cc.ixvaVia.childTeacher.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.VideoDownloadDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.util.ActivityManager;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 * 视频下载服务
 */
public class BindDownloadVideoService extends Service {

	private static final String TAG = "<NewDownloadService>";
	/** 请求超时时间10秒 */
	private static final int REQUEST_TIMEOUT = 10000;
	/** 响应超时时间15秒 */
	private static final int SO_TIMEOUT = 15000;
	/** 固定线程池 */
	private static ExecutorService threadPool;
	/** 存放所有视频的下载信息，Key为下载链接URL，Value当前下载状态 */
	private Map<String, Integer> downloadStatusMap;
	/** 存放所有视频的下载进度信息，Key为下载链接URL，Value为已下载的字节数 */
	private Map<String, Long> downloadProgressMap;
	/** 存放所有视频的下载进度信息，Key为下载链接URL，Value为下载文件总字节数 */
	private Map<String, Long> downloadFileLengthMap;
	/** 存放所有的下载进度条控件，Key为下载链接URL，Value为下载进度条 */
	private Map<String, ProgressBar> progressbarMap;
	/** 存放所有的下载状态控件，Key为下载链接URL，Value为下载文本控件 */
	private Map<String, TextView> textViewMap;
	/** 存放每个下载任务对应的startId，Key为下载链接URL */
	private Map<String, Integer> startIdMap;
	/** 下载队列，只有一个视频下载完毕后再开始下一个视频的下载 */
	private Stack<String> sendQueue = null;
	/**
	 * Stores status and file length per URL; onCreate loads its rows into downloadStatusMap and
	 * downloadFileLengthMap.
	 */
	private VideoDownloadDAO dao;

	/** 捆绑式服务，返回一个DownloadBinder对象，在Activity里面调用 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.d(TAG, "onBind=====>");
		// Every bind gets a new binder, but all binders expose the same maps of this service
		// instance.
		return new DownloadBinder();
	}

	/** 断开绑定时执行 */
	@Override
	public boolean onUnbind(Intent intent) {
		LogUtils.d(TAG, "onUnbind=====>");
		// Stops only when nothing is queued or running; otherwise the download thread's finally
		// block stops the service once the queue empties.
		if (sendQueue.size() <= 0) {
			BindDownloadVideoService.this.stopSelf();
		}
		return super.onUnbind(intent);
	}

	/**
	 * 服务第一次被创建的时候调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d(TAG, "onCreate=====>");
		// 创建固定大小的线程池对象，下载多个文件只能依次下载(依次放入队列)
		threadPool = Executors.newFixedThreadPool(1);
		// 下载状态定义:1为等待下载，2为开始下载,3下载完毕,4为下载失败(可能导致下载失败的原因有无网、服务器返回失败等)
		downloadStatusMap = new ConcurrentHashMap<String, Integer>();
		// Holds entries only for downloads started in this run; onStart seeds each with 0 so the
		// read loop can add to it.
		downloadProgressMap = new ConcurrentHashMap<String, Long>();
		downloadFileLengthMap = new HashMap<String, Long>();
		progressbarMap = new HashMap<String, ProgressBar>();
		textViewMap = new HashMap<String, TextView>();
		startIdMap = new HashMap<String, Integer>();
		// 初始下载队列为空栈
		sendQueue = new Stack<String>();
		// The two status rewrites run before queryAllData so the loaded maps hold no waiting or
		// running entries from an earlier process, which no thread of this instance would ever
		// finish.
		dao = VideoDownloadDAO.getInstance();

		// 上次未下载完毕(等待下载或正在下载)的视频标记为下载失败
		dao.updateAllStatus(2, 4);
		dao.updateAllStatus(1, 4);
		// 从数据库读取所有视频的下载状态和文件大小
		dao.queryAllData(downloadStatusMap, downloadFileLengthMap);
	}

	/** 每次服务启动都会调用onStartCommand方法，但是只有当第一次打开服务时会调用onCreate方法 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG, "onStartCommand=====>" + sendQueue.size());
		// A restarted START_STICKY service receives a null intent, so nothing is queued then.
		if (intent != null) {
			// 获取下载地址参数
			String downloadUrl = intent.getStringExtra("downloadUrl");
			// 判断该视频是否正在下载(只有正在下载列表中不存在该视频时才下载该视频)
			if (!sendQueue.contains(downloadUrl)) {
				// 把视频的下载URL添加进下载队列中
				sendQueue.add(downloadUrl);
				// Kept so the thread that finishes this URL can call stopSelf(startId), which
				// stops the service only if no newer start request has arrived.
				startIdMap.put(downloadUrl, startId);
				// 将等待下载的状态保存到数据库
				downloadStatusMap.put(downloadUrl, 1);
				dao.insertData(downloadUrl, 1);
				// A null listener makes the thread use selfDownloadListener; the single-thread
				// pool runs tasks in submission order, so this URL keeps status 1 until earlier
				// downloads end.
				threadPool.submit(new DownloadThread(downloadUrl, null));
			} else {
				LogUtils.d(TAG, "该视频正在下载=====>" + downloadUrl);
			}
			// 若所有视频已经下载完毕则停止该服务，否则继续完成其他视频下载
			if (sendQueue.size() <= 0) {
				BindDownloadVideoService.this.stopSelf(startId);
			}
		}
		// 该服务被杀后会被系统重新启动
		return Service.START_STICKY;
	}

	/**
	 * 服务被销毁时执行
	 */
	@Override
	public void onDestroy() {
		LogUtils.d(TAG, "onDestroy=====>");
		// shutdown refuses new tasks but lets already submitted downloads keep running.
		threadPool.shutdown();
		threadPool = null;
		downloadStatusMap = null;
		downloadProgressMap = null;
		downloadFileLengthMap = null;
		progressbarMap = null;
		textViewMap = null;
		startIdMap = null;
		sendQueue = null;
		dao = null;
		super.onDestroy();
	}

	/**
	 * Hands clients the live maps rather than copies, so an activity sees status and progress
	 * change as downloads run.
	 */
	public class DownloadBinder extends Binder {
		public Map<String, Integer> getDownloadStatus() {
			return BindDownloadVideoService.this.downloadStatusMap;
		}

		public Map<String, Long> getDownloadProgress() {
			return BindDownloadVideoService.this.downloadProgressMap;
		}

		/**
		 * A later call for the same URL replaces its ProgressBar; a null textView leaves any
		 * TextView registered earlier for that URL in place.
		 */
		public void setDownloadView(String downloadUrl, ProgressBar progressbar,
				TextView textView) {
			BindDownloadVideoService.this.progressbarMap.put(downloadUrl,
					progressbar);
			if (textView != null) {
				BindDownloadVideoService.this.textViewMap.put(downloadUrl,
						textView);
			}
		}

		/**
		 * After this, listener callbacks find no views and only update the maps and the database.
		 */
		public void clearDownloadView() {
			BindDownloadVideoService.this.progressbarMap.clear();
			BindDownloadVideoService.this.textViewMap.clear();
		}
	}

	/**
	 * 下载监听接口
	 */
	interface DownloadListener {
		/**
		 * The thread calls onStart first, onUpdate after each chunk, and then onSuccess or onFail.
		 */
		public void onStart(String downloadUrl);

		public void onSuccess(String downloadUrl);

		public void onUpdate(String downloadUrl, Long downloadProgress);

		public void onFail(String downloadUrl);
	}

	/**
	 * Submitted to the pool as a task; run executes on the pool's worker thread.
	 */
	private class DownloadThread extends Thread {
		private String downloadUrl;
		private DownloadListener downloadListener = null;

		public DownloadThread(String downloadUrl,
				DownloadListener downloadListener) {
			this.downloadUrl = downloadUrl;
			if (downloadListener == null) {
				// This class always passes null, so selfDownloadListener is the listener in use.
				this.downloadListener = selfDownloadListener;
			} else {
				this.downloadListener = downloadListener;
			}
		}

		@Override
		public void run() {
			this.setPriority(Thread.MAX_PRIORITY);
			if (downloadListener != null) {
				// onStart must come before the read loop because it seeds the progress entry with
				// 0; without it the addition in the loop would unbox null.
				downloadListener.onStart(downloadUrl);
			}
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpGet httpGet = null;
			HttpResponse httpResponse = null;
			int statusCode = 0;
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			File saveFile = null;
			try {
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
				// 以下载链接的MD5值作为存盘文件名
				final String url = MD5Utils.md5(downloadUrl);
				// The query parameter is added only to the request; the file name comes from the
				// bare URL.
				httpGet = new HttpGet(downloadUrl + "?_upt="
						+ StringUtils.makeToUpyunKey(downloadUrl));
				httpResponse = httpClient.execute(httpGet);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					inputStream = httpResponse.getEntity().getContent();
					// getContentLength returns -1 when the server gives no length; then the loop
					// never sees equality and completion is decided after the loop.
					long fileLength = httpResponse.getEntity()
							.getContentLength();
					downloadFileLengthMap.put(downloadUrl, fileLength);
					LogUtils.d(TAG, downloadUrl + "=====" + fileLength);
					// 检测是否有SD卡存在，并获取LocalStorage目录或sdcard目录准备保存数据
					Constants.checkSD(getApplicationContext());
					saveFile = new File(Constants.VideoCacheDir, url + ".mp4");
					// Opens the file for overwriting, so every download starts again from byte 0.
					fileOutputStream = new FileOutputStream(saveFile);
					// A 512 KiB buffer; each read is written, flushed and added to the progress
					// count.
					byte[] buffer = new byte[1024 * 512];
					int byteCount = 0;
					// 首先对inputStream的数据进行一次读取，若为-1则数据读取完毕
					while ((byteCount = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, byteCount);
						fileOutputStream.flush();

						downloadProgressMap.put(downloadUrl,
								downloadProgressMap.get(downloadUrl)
										+ byteCount);
						if (downloadListener != null) {
							// Long.equals compares values; for example, a length of 1,048,576 read
							// in two full 524,288-byte chunks fires onSuccess on the second chunk,
							// and onSuccess removes the progress entry.
							if (!downloadFileLengthMap.get(downloadUrl).equals(
									downloadProgressMap.get(downloadUrl))) {
								downloadListener.onUpdate(downloadUrl,
										downloadProgressMap.get(downloadUrl));
							} else {
								downloadListener.onSuccess(downloadUrl);
							}
						}
					}
					inputStream.close();
					fileOutputStream.close();
					// onSuccess in the loop has already removed the progress of a complete file.
					Long downloaded = downloadProgressMap.get(downloadUrl);
					// A non-null count means onSuccess has not fired yet. With an unknown length
					// (-1), the byte count becomes the length and success is reported. With a
					// known length the stream ended short, for example at 1,500 of 2,000 bytes,
					// which is reported as a failure.
					if (downloadListener != null && downloaded != null
							&& !downloadFileLengthMap.get(downloadUrl).equals(downloaded)) {
						if (fileLength < 0) {
							downloadFileLengthMap.put(downloadUrl, downloaded);
							downloadListener.onSuccess(downloadUrl);
						} else {
							downloadListener.onFail(downloadUrl);
						}
					}
				}else {
					// A non-200 status fails before any file is created.
					if (downloadListener != null) {
						downloadListener.onFail(downloadUrl);
					}
				}
			} catch (Exception e) {
				// Any exception, such as a timeout, a network error or a write error, ends here;
				// the output stream is closed here because the try block closes it only on the
				// normal path.
				e.printStackTrace();
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					if (httpClient.getConnectionManager() != null) {
						httpClient.getConnectionManager().shutdown();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (downloadListener != null) {
					downloadListener.onFail(downloadUrl);
				}
				// Only a message containing "space" shows the out-of-storage toast, and only while
				// an activity is current.
				if(!StringUtils.isEmpty(e.getMessage())){
					if(e.getMessage().contains("space")){
						if(ActivityManager.getScreenManager().currentActivity()!=null){
							ToastUtils.showLongToastOnUI(ActivityManager.getScreenManager().currentActivity(), "下载视频失败，存储卡空间不足~");
						}
					}
				}
			} finally {
				// Runs for every outcome, so the URL always leaves the queue and can be queued
				// again by a later start request.
				LogUtils.d(TAG, "移除下载任务=====>" + downloadUrl);
				if (httpClient.getConnectionManager() != null) {
					httpClient.getConnectionManager().shutdown();
				}
				sendQueue.remove(downloadUrl);
				if (sendQueue.size() <= 0) {
					LogUtils.d(TAG, "所有下载执行完毕=====>");
					// Stops with this URL's start id when one was stored, so a start request that
					// arrived later keeps the service alive.
					if (startIdMap.get(downloadUrl) != null) {
						BindDownloadVideoService.this.stopSelf(startIdMap
								.get(downloadUrl));
					} else {
						BindDownloadVideoService.this.stopSelf();
					}
				} else {
					LogUtils.d(TAG, "继续下载=====>" + sendQueue.size());
				}
			}
		}
	}

	/**
	 * The methods are synchronized on this listener and run on the pool thread, so view changes
	 * are posted through the current activity's runOnUiThread and are skipped when no activity is
	 * current.
	 */
	private DownloadListener selfDownloadListener = new DownloadListener() {

		@Override
		public synchronized void onStart(String downloadUrl) {
			LogUtils.d(TAG, "开始下载=====>" + downloadUrl);
			downloadStatusMap.put(downloadUrl, 2);
			downloadProgressMap.put(downloadUrl, 0L);
			// 将开始下载的状态更新到数据库
			dao.updateData(downloadUrl, 2,0L);
			// The views are used only if both exist and their tags still equal this URL, which
			// skips rows that now show another video.
			final ProgressBar pb = progressbarMap.get(downloadUrl);
			final TextView tv = textViewMap.get(downloadUrl);
			// 在更新进度前再次进行判空操作(所有文件下载完后那里有可能发生空指针即ProgressBar已经被销毁，回收了)
			if(pb!=null && downloadUrl.equals(pb.getTag()) && tv!=null && downloadUrl.equals(tv.getTag())){
				if(ActivityManager.getScreenManager().currentActivity()!=null){
					ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv.setVisibility(View.GONE);
							pb.setProgress(0);
							pb.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}

		@Override
		public synchronized void onSuccess(String downloadUrl) {
			LogUtils.d(TAG, "下载成功=====>" + downloadUrl);
			downloadStatusMap.put(downloadUrl, 3);
			// Removing the entry tells the thread's after-loop check that success has already been
			// reported.
			downloadProgressMap.remove(downloadUrl);
			// 将下载完毕的状态和文件大小更新到数据库
			dao.updateData(downloadUrl, 3,downloadFileLengthMap.get(downloadUrl));
			final ProgressBar pb = progressbarMap.get(downloadUrl);
			final TextView tv = textViewMap.get(downloadUrl);
			// 在更新进度前再次进行判空操作(所有文件下载完后那里有可能发生空指针即ProgressBar已经被销毁，回收了)
			if(pb!=null && downloadUrl.equals(pb.getTag()) && tv!=null && downloadUrl.equals(tv.getTag())){
				if(ActivityManager.getScreenManager().currentActivity()!=null){
					ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
							tv.setText("已下载");
							tv.setBackgroundColor(AppContext.getInstance().getResources().getColor(R.color.progress_start));
							tv.setVisibility(View.VISIBLE);
						}
					});
				}
			}
			
			// 下载完成向媒体库中添加视频
			String url = MD5Utils.md5(downloadUrl);
			// The path must match the thread's saveFile; the size is read from the finished file
			// on disk.
			ContentResolver resolver = getApplicationContext().getContentResolver();
			ContentValues values = new ContentValues();
			File tempFile = new File(Constants.VideoCacheDir, url + ".mp4");
			values.put(MediaStore.Video.Media.DATA, tempFile.getAbsolutePath());// 设置路径
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");// 设置媒体类型
			values.put(MediaStore.Video.Media.SIZE, tempFile.length());// 设置媒体大小
			try {
				Uri insert = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				LogUtils.d(TAG, "插入系统图库视频insert=====>"+insert);
			} catch (IllegalArgumentException e) {
				// Android 10+ refuses a file path (_data) from apps; the download itself has finished and stays so.
				e.printStackTrace();
			}
			
		}

		@Override
		public synchronized void onUpdate(String downloadUrl, Long downloadProgress) {
			// Touches only the progress bar; status and the database are not changed per chunk.
			final ProgressBar pb = progressbarMap.get(downloadUrl);
			// 在更新进度前再次进行判空操作(所有文件下载完后那里有可能发生空指针即ProgressBar已经被销毁，回收了)
			if(pb!=null && downloadUrl.equals(pb.getTag())){
				Long totalProgress = downloadFileLengthMap.get(downloadUrl);
				// totalProgress > 0 skips unknown (-1) or zero lengths; for example, 262,144 of
				// 1,048,576 bytes gives 0.25 * 100 = 25.
				if(pb!=null && totalProgress>0){
					pb.setProgress((int)((downloadProgress*1f/totalProgress)*100f));
				}
			}
		}

		@Override
		public synchronized void onFail(String downloadUrl) {
			LogUtils.d(TAG, "下载失败=====>" + downloadUrl);
			downloadStatusMap.put(downloadUrl, 4);
			// Progress is reset to 0 in both the map and the database, so a failed entry carries
			// no partial count.
			downloadProgressMap.put(downloadUrl, 0L);
			// 将下载失败的状态更新到数据库
			dao.updateData(downloadUrl, 4,0L);
			final ProgressBar pb = progressbarMap.get(downloadUrl);
			final TextView tv = textViewMap.get(downloadUrl);
			// 在更新进度前再次进行判空操作(所有文件下载完后那里有可能发生空指针即ProgressBar已经被销毁，回收了)
			if(pb!=null && downloadUrl.equals(pb.getTag()) && tv!=null && downloadUrl.equals(tv.getTag())){
				if(ActivityManager.getScreenManager().currentActivity()!=null){
					ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
							tv.setText("下载失败");
							tv.setBackgroundColor(AppContext.getInstance().getResources().getColor(R.color.progress_bkg));
							tv.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	};
}
