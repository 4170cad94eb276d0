/*
 * Holder for a group id and its user list; the setter keeps the given list itself rather than a
 * copy.
 */
package squirrel.wpcf.entity;

import java.util.List;

/**
 * 分组及组内名单
 */
public class Group {

	private String groupId;
	private List<User> userList;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}
}
