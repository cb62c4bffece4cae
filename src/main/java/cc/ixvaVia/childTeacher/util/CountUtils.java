package cc.ixvaVia.childTeacher.util;

import java.util.HashSet;
import java.util.Set;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import cc.ixvaVia.childTeacher.bean.chat.Babys;
import cc.ixvaVia.childTeacher.bean.chat.ChatBean;
import cc.ixvaVia.childTeacher.bean.chat.ClassGroup;
import cc.ixvaVia.childTeacher.bean.chat.SchoolGroup;

/**
 * 群聊未读消息数
 */
public class CountUtils {

	/** 各班级中宝宝的群与全校的群（按 groupid 去重）的未读数之和 */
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
						count += countOnce(baby.getGroupid(), groupIds);
					}
				}
			}
			if (bean.getSchoolGroup() != null) {
				for (SchoolGroup group : bean.getSchoolGroup()) {
					count += countOnce(group.getGroupid(), groupIds);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return count;
	}

	private static int countOnce(String groupId, Set<String> counted) {
		if (groupId != null && !groupId.equals("") && counted.add(groupId)) {
			return getGroupcount(groupId);
		}
		return 0;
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
