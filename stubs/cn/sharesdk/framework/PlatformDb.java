/*
 * Stand-in for ShareSDK's PlatformDb: the stored sign-in of a platform. No one is ever signed in,
 * so it stays empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;
	private String userIcon;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void removeAccount() {
		userId = null;
		userIcon = null;
		userName = null;
	}
}
