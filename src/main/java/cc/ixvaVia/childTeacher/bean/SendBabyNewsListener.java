/*
 * Callback with a single no-argument method, onReceive, for removing a sent message.
 */
package cc.ixvaVia.childTeacher.bean;

public interface SendBabyNewsListener {

	/**
	 * 发送成功的remove消息
	 */
	void onReceive();

}
