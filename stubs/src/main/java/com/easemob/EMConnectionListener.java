/*
 * Plain stand-in for the EaseMob chat SDK's EMConnectionListener (the SDK is not served by any
 * registry). Only the members the app calls.
 */
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	/** error is -1023 when the user was removed, -1014 when the account logged in elsewhere. */
	void onDisconnected(int error);
}
