/*
 * Runs one APK download at a time. onStartCommand marks the service busy and starts a worker
 * thread, which streams the file and reports whole-percent steps to a single notification. The
 * worker ends by posting finished to a handler on the main thread. That step clears the busy flag,
 * then either opens the installer or removes the notification, and stops the service. A tap on the
 * notification sends ACTION_CANCEL back into onStartCommand, which sets a flag the worker checks
 * before each write.
 */
package cc.ixvaVia.childTeacher.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.ApplicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK named in "url" to ApplicationData.getApkDir, showing the progress in a
 * notification, then hands it to the package installer. With "canCancel" true (an optional
 * update) tapping the notification cancels the download; a forced update cannot be cancelled.
 */
public class DownloadService extends Service {

	private static final String ACTION_CANCEL = "cc.ixvaVia.childTeacher.download.cancel";
	private static final String CHANNEL_ID = "download";
	private static final int NOTIFY_ID = 1201;

	private NotificationManager notificationManager;
	/**
	 * Made while the service is created on the main thread, so posts to it run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Volatile because the main thread sets it and the worker thread reads it.
	 */
	private volatile boolean cancelled;
	/**
	 * Read and written only on the main thread, in onStartCommand and in the posted finished step.
	 */
	private boolean downloading;
	private boolean canCancel;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from API 26; low importance keeps the progress updates silent.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.screens_download_title), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// A forced update ignores the cancel request, and its notification carries no cancel
			// intent.
			if (canCancel) {
				cancelled = true;
			}
			return START_NOT_STICKY;
		}
		final String url = intent == null ? null : intent.getStringExtra("url");
		// One download at a time: a second start while downloading is ignored.
		if (url == null || downloading) {
			return START_NOT_STICKY;
		}
		downloading = true;
		cancelled = false;
		// When the extra is missing, the download can be cancelled.
		canCancel = intent.getBooleanExtra("canCancel", true);
		showProgress(0);
		new Thread() {
			@Override
			public void run() {
				File apk = new File(ApplicationData.getApkDir(DownloadService.this));
				// ok is false on a non-200 reply, on an exception or after a cancel.
				boolean ok = download(url, apk);
				finished(ok ? apk : null);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean download(String url, File apk) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength gives -1 when the server sends no length, and the percent step
			// below is then skipped.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Checked once per buffer, so a cancel takes effect after at most one more read.
				if (cancelled) {
					return false;
				}
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// For example, 24576 of 2,000,000 bytes gives 2457600 / 2000000 = 1 percent.
					int percent = (int) (done * 100 / total);
					// The notification is only updated when the whole percent changes.
					if (percent != lastPercent) {
						lastPercent = percent;
						showProgress(percent);
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Notification.Builder builder() {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.screens_download_title));
		return builder;
	}

	private void showProgress(int percent) {
		Notification.Builder builder = builder()
				.setContentText(getString(R.string.screens_download_progress, percent))
				.setProgress(100, percent, false)
				.setOngoing(true);
		if (canCancel) {
			Intent cancel = new Intent(this, DownloadService.class);
			cancel.setAction(ACTION_CANCEL);
			// FLAG_UPDATE_CURRENT keeps one pending intent for the cancel action and refreshes it
			// on each update.
			builder.setContentIntent(PendingIntent.getService(this, 0, cancel,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			builder.setSubText(getString(R.string.screens_download_cancel));
		}
		// The same id is used each time, so every update replaces the one notification.
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	private void finished(final File apk) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				downloading = false;
				// apk is null after any failure or cancel.
				if (apk != null) {
					Intent install = installIntent(apk);
					notificationManager.notify(NOTIFY_ID, builder()
							.setSmallIcon(android.R.drawable.stat_sys_download_done)
							.setContentText(getString(R.string.screens_download_done))
							.setAutoCancel(true)
							.setContentIntent(PendingIntent.getActivity(DownloadService.this, 0, install,
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
							.build());
					startActivity(install);
				} else {
					notificationManager.cancel(NOTIFY_ID);
					// A user cancel ends quietly; only a failed download shows the toast.
					if (!cancelled) {
						Toast.makeText(DownloadService.this, R.string.screens_download_fail, Toast.LENGTH_SHORT).show();
					}
				}
				// Stops the service whichever way the download ended.
				stopSelf();
			}
		});
	}

	private Intent installIntent(File apk) {
		// A file:// Uri is refused from API 24 unless the VM policy allows it; the app has no
		// content provider for its download directory.
		if (Build.VERSION.SDK_INT >= 24) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the activity is started from a service, not from an activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return install;
	}
}
