/*
 * Small working replacement of the afinal library (net.tsz.afinal), written for this app:
 * real file downloads over HttpURLConnection on a background executor, with the AjaxCallBack
 * methods delivered on the main looper.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final int TIMEOUT = 10 * 1000;
	/** onLoading is called at most once in this many ms, and once more at the end. */
	private static final long LOADING_RATE = 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Downloads url (GET, with params, when given, in the query string) into the file at target.
	 * With isResume the download continues a partly written file (Range request); otherwise the
	 * file is overwritten. onStart is called before this method returns.
	 */
	public void download(String url, AjaxParams params, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		if (params != null) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + params.getParamString();
		}
		final String fullUrl = url;
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File file = new File(target);
				try {
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					long offset = isResume && file.exists() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (offset > 0) {
						conn.setRequestProperty("Range", "bytes=" + offset + "-");
					}
					final int status = conn.getResponseCode();
					if (status >= 300) {
						final String msg = conn.getResponseMessage();
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(new IOException(status + " " + msg), status, msg);
							}
						});
						return;
					}
					if (status != HttpURLConnection.HTTP_PARTIAL) {
						offset = 0;
					}
					long length = conn.getContentLength();
					final long count = length < 0 ? -1 : length + offset;
					long current = offset;
					long last = SystemClock.uptimeMillis();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, offset > 0);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = SystemClock.uptimeMillis();
							if (now - last >= LOADING_RATE) {
								last = now;
								postLoading(handler, callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					postLoading(handler, callBack, count, current);
					final File saved = file;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(saved);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void postLoading(Handler handler, final AjaxCallBack<File> callBack, final long count,
			final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
