package cc.ixvaVia.childTeacher.util;

import java.util.HashSet;
import java.util.Set;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import cc.ixvaVia.childTeacher.bean.chat.Babys;
import cc.ixvaVia.childTeacher.bean.chat.ChatBean;
import cc.ixvaVia.childTeacher.bean.chat.ClassGroup;

/**
 * 群聊未读消息数
 */
public class CountUtils {

	/** 各班级中每个群（按 groupid 去重）的未读数之和 */
	public static int getAllCounts(ChatBean bean) {
		int count = 0;
		try {
			Set<String> groupIds = new HashSet<String>();
			if (bean.getClassGroup() != null) {
				for (ClassGroup group : bean.getClassGroup()) {
					if (group.getBabyArr() == null) {
						continue;
					}
					for (Babys baby : group.getBabyArr()) {
						String groupId = baby.getGroupid();
						if (groupId != null && !groupId.equals("") && groupIds.add(groupId)) {
							count += getGroupcount(groupId);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return count;
	}

	/** 一个群的未读数 */
	public static int getGroupcount(String groupId) {
		try {
			EMConversation conversation = EMChatManager.getInstance().getAllConversations().get(groupId);
			return conversation == null ? 0 : conversation.getUnreadMsgCount();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
