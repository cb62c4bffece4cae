/*
 * Plain stand-in for the EaseMob chat SDK's EMConversation (the SDK is not served by any
 * registry). One conversation kept in memory with its messages and unread count.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String conversationId;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String conversationId, EMConversationType type) {
		this.conversationId = conversationId;
		this.type = type;
	}

	public EMConversationType getType() {
		return type;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}

	synchronized void addReceivedMessage(EMMessage message) {
		messages.add(message);
		unreadMsgCount++;
	}
}
