/*
 * Plain stand-in for the EaseMob chat SDK's EMChatManager (the SDK is not served by any registry).
 * No network and no native code. login answers success on a background thread, as the real
 * service does. Conversations and their unread counts are kept in memory; receiveMessage files an
 * incoming message and tells the message listeners, and disconnect tells the connection listeners.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final List<EMMessageListener> messageListeners = new ArrayList<EMMessageListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread("EMChatManager-login") {
			@Override
			public void run() {
				callback.onSuccess();
				for (EMConnectionListener l : connectionListeners()) {
					l.onConnected();
				}
			}
		}.start();
	}

	public void logout(final EMCallBack callback) {
		conversations.clear();
		new Thread("EMChatManager-logout") {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}.start();
	}

	public void loadAllConversations() {
		// conversations are kept in memory only: nothing to load
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public synchronized void addMessageListener(EMMessageListener listener) {
		if (!messageListeners.contains(listener)) {
			messageListeners.add(listener);
		}
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}

	public Map<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with a user or group (ChatActivity), made when there is none yet. */
	public EMConversation getConversation(String id) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(id);
			if (conversation == null) {
				conversation = new EMConversation(id, EMConversation.EMConversationType.GroupChat);
				conversations.put(id, conversation);
			}
			return conversation;
		}
	}

	/** An outgoing message: filed in its conversation (read), then the callback succeeds on a background thread. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		getConversation(message.getConversationId()).addMessage(message);
		new Thread("EMChatManager-send") {
			@Override
			public void run() {
				callback.onSuccess();
			}
		}.start();
	}

	/** An incoming message: filed in its conversation as unread, then the listeners are told. */
	public void receiveMessage(EMMessage message) {
		String id = message.getConversationId();
		EMConversation conversation;
		synchronized (conversations) {
			conversation = conversations.get(id);
			if (conversation == null) {
				conversation = new EMConversation(id, message.getChatType());
				conversations.put(id, conversation);
			}
		}
		conversation.addReceivedMessage(message);
		List<EMMessageListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<EMMessageListener>(messageListeners);
		}
		for (EMMessageListener l : listeners) {
			l.onMessage(message);
		}
	}

	/** The connection dropped with the given error (-1014: logged in elsewhere; -1023: user removed). */
	public void disconnect(int error) {
		for (EMConnectionListener l : connectionListeners()) {
			l.onDisconnected(error);
		}
	}

	private synchronized List<EMConnectionListener> connectionListeners() {
		return new ArrayList<EMConnectionListener>(connectionListeners);
	}
}
