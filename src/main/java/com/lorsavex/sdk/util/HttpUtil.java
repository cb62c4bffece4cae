/*
 * Fetches a URL with GET on a new thread and hands the body, decoded as UTF-8, to a caller's
 * callback. doGetAsyn starts the thread, and doGet does the request with 15-second connect and
 * read timeouts. Any failure, including a status other than 200, reaches the callback as null, and
 * exceptions are logged through CLog.
 */
package com.lorsavex.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP for the SDK.
 */
public class HttpUtil {

    private static final int TIMEOUT = 15000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * GETs url on a new thread and hands the body to callBack there; null when the request fails
     * or the answer is not 200.
     */
    public static void doGetAsyn(final String url, final CallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                String result = doGet(url);
                // A null callBack still sends the request; the result is simply dropped.
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    private static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // The body is read only for a 200 answer.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Each read copies only len bytes, so a short last chunk adds no stale bytes from buf.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            CLog.v("doGet failed " + url + " " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
