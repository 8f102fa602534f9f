/*
 * Extends User with an enrolment's createTime, sex and signNum. It maps icon and userId onto
 * User's userIcon and userid, so either name reads and writes the same inherited value.
 */
package cn.melnotec.app.traindd.bean;

import cn.melnotec.app.entiy.User;

/**
 * 活动的报名用户实体类：用户列表（UserListAdapter）显示的用户，另有报名时间、性别和报名人数
 */
public class ActivityComponent extends User {

	/**
	 * Kept fixed so serialized instances still deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String createTime;
	private String sex;
	private String signNum;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/** 头像，即用户的 userIcon */
	public String getIcon() {
		return getUserIcon();
	}

	public void setIcon(String icon) {
		setUserIcon(icon);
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

	/** 用户id，即用户的 userid */
	public String getUserId() {
		return getUserid();
	}

	public void setUserId(String userId) {
		setUserid(userId);
	}
}
