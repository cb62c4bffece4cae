/*
 * Small working replacement of the xUtils 2 library (com.lidroid.xutils), written for this app:
 * real HTTP requests and file downloads over HttpURLConnection, run on a background executor,
 * with the callbacks delivered on the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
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

/**
 * Runs each send or download on a shared pool of three daemon threads, so at most three requests
 * run at once, and posts the onSuccess or onFailure call to the main looper. Unlike xUtils, whose
 * send and download return an HttpHandler that can cancel the request, both return nothing in this
 * stub, so a started request cannot be stopped.
 */
public class HttpUtils {

	private static final int DEFAULT_CONN_TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final int connTimeout;

	public HttpUtils() {
		this(DEFAULT_CONN_TIMEOUT);
	}

	/** connTimeout (ms) is used both to connect and to wait for data. */
	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	/**
	 * Sends the request; POST and PUT carry the parameters as a form body, the other methods in
	 * the query string. A status of 300 or more is a failure. The body is read as UTF-8.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					boolean hasBody = method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT;
					String query = params == null ? "" : params.getBodyString();
					String target = url;
					if (!hasBody && query.length() > 0) {
						target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
					}
					conn = open(target);
					conn.setRequestMethod(method.name());
					if (hasBody) {
						byte[] body = query.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					checkStatus(conn);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					copy(in, bytes);
					in.close();
					@SuppressWarnings("unchecked")
					T result = (T) new String(bytes.toByteArray(), "UTF-8");
					postSuccess(handler, callBack, result);
				} catch (HttpException e) {
					postFailure(handler, callBack, e);
				} catch (IOException e) {
					postFailure(handler, callBack, new HttpException(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Downloads url (GET) into the file at target, replacing what it held. On failure the
	 * partly written file is deleted.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File file = new File(target);
				try {
					conn = open(url);
					checkStatus(conn);
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
						in.close();
					}
					postSuccess(handler, callBack, file);
				} catch (HttpException e) {
					postFailure(handler, callBack, e);
				} catch (IOException e) {
					file.delete();
					postFailure(handler, callBack, new HttpException(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(connTimeout);
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int status = conn.getResponseCode();
		if (status >= 300) {
			throw new HttpException(status + " " + conn.getResponseMessage());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static <T> void postSuccess(Handler handler, final RequestCallBack<T> callBack, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private static void postFailure(Handler handler, final RequestCallBack<?> callBack, final HttpException error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
