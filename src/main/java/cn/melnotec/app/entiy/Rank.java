/*
 * Stores one leaderboard row: the user's id, name, icon, rank and score, all strings with plain
 * accessors.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 排行榜实体类
 */
public class Rank implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userIcon;
	private String userId;
	private String userName;
	/**
	 * userRank and userScore are text, so sorting them as strings puts "10" before "9". Numeric
	 * order needs parsing first, and null must be handled.
	 */
	private String userRank;
	private String userScore;

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRank() {
		return userRank;
	}

	public void setUserRank(String userRank) {
		this.userRank = userRank;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}
}
