/*
 * Plain stand-in for the EaseMob chat SDK's EMCallBack (the SDK is not served by any registry).
 * Only the members the app calls.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
