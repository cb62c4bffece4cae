/*
 * Plain stand-in for the EaseMob chat SDK's EMMessage (the SDK is not served by any registry).
 * An incoming message as the in-memory chat manager files it: who sent it, to whom (a user, group
 * or chat room id) and the kind of conversation it belongs to.
 */
package com.easemob.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final EMConversation.EMConversationType chatType;
	private final String text;

	public EMMessage(String from, String to, EMConversation.EMConversationType chatType, String text) {
		this.from = from;
		this.to = to;
		this.chatType = chatType;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	public EMConversation.EMConversationType getChatType() {
		return chatType;
	}

	/** A one-to-one message belongs to the sender's conversation, others to the group or room. */
	String getConversationId() {
		return chatType == EMConversation.EMConversationType.Chat ? from : to;
	}
}
