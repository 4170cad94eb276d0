/*
 * Bean holding only a user id, used in rosters and groups.
 */
package squirrel.wpcf.entity;

/**
 * 名单中的用户
 */
public class User {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
