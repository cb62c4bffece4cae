/*
 * Small working replacement of the afinal library (net.tsz.afinal), written for this app:
 * the callback of FinalHttp. Every method is called on the main thread: onStart first, then
 * onLoading while data arrives, then exactly one of onSuccess and onFailure.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: the total length (-1 when the server does not say); current: bytes received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status for an error answer, 0 for a connection or I/O error. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
