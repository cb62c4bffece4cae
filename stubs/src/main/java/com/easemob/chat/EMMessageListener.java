/*
 * Plain stand-in for the EaseMob chat SDK's new-message notice (the SDK is not served by any
 * registry): the in-memory EMChatManager tells its listeners about each message it receives.
 */
package com.easemob.chat;

public interface EMMessageListener {

	void onMessage(EMMessage message);
}
