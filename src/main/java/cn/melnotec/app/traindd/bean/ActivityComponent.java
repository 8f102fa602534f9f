package cn.melnotec.app.traindd.bean;

import java.io.Serializable;

/**
 * 活动的报名用户实体类
 */
public class ActivityComponent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createTime;
	private String icon;
	private String nickname;
	private String sex;
	private String signNum;
	private String userId;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignNum() {
		return signNum;
	}

	public void setSignNum(String signNum) {
		this.signNum = signNum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
