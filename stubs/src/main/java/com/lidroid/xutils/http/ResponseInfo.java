/*
 * Small working replacement of the xUtils 2 library (com.lidroid.xutils), written for this app:
 * the answer handed to RequestCallBack.onSuccess (the body String, or the downloaded File).
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
