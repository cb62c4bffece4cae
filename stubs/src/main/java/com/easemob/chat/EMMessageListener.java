/*
 * Plain stand-in (no such type in the real SDK is copied): the in-memory chat manager tells its
 * listeners about each message it receives.
 */
package com.easemob.chat;

public interface EMMessageListener {

	void onMessage(EMMessage message);
}
