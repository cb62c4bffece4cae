/*
 * Plain holder for one chat-group member's username, nickname and avatar, set and read through
 * getters and setters; toString prints all three fields, showing any unset one as the text null.
 */
package cc.ixvaVia.childTeacher.bean.chat;

/**
 * One member of a chat group (keys username, nickname, avatar).
 */
public class UserBean {
	private String username;
	private String nickname;
	private String avatar;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	@Override
	public String toString() {
		return "UserBean [username=" + username + ", nickname=" + nickname
				+ ", avatar=" + avatar + "]";
	}
}
