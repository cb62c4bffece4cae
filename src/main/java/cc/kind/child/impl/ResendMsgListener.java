/*
 * Callback run when the user asks to send a chat message again.
 */
package cc.kind.child.impl;

import cc.ixvaVia.childTeacher.bean.IM;

/**
 * 重发消息事件
 *
 */
public interface ResendMsgListener {
	void onResend(IM msg);
}
