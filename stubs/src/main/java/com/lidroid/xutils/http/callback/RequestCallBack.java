/*
 * Small working replacement of the xUtils 2 library (com.lidroid.xutils), written for this app:
 * the callback of HttpUtils.send and HttpUtils.download, called on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
