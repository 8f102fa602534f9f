/*
 * Carries one teacher: id, nickname, icon, signature, an isGuest marker, sex, type and a list of
 * CourseLabel labels, all stored in plain fields.
 */
package cn.melnotec.app.entiy;

import cn.melnotec.app.traindd.model.CourseLabel;

import java.io.Serializable;
import java.util.List;

/**
 * 老师（伙伴）。课程详情页用id、name、icon，成长页和老师列表用teacherid、nickname、
 * teacherIcon，每对方法读写同一个字段。
 */
public class Teacher implements Serializable {

	private static final long serialVersionUID = 1L;

	private String teacherid;		// 老师id
	private String nickname;		// 昵称
	private String teacherIcon;		// 头像
	private String signature;		// 签名（认证信息）
	private String isGuest;			// 是否伙伴 1是
	private String sex;				// 性别
	private String type;			// 类型
	/**
	 * The setter keeps the caller's list of labels rather than a copy.
	 */
	private List<CourseLabel> labels;	// 老师标签

	public String getTeacherid() {
		return teacherid;
	}

	public void setTeacherid(String teacherid) {
		this.teacherid = teacherid;
	}

	/**
	 * getId and setId work on teacherid itself. Calling setTeacherid("a") and then setId("b")
	 * leaves both getters returning "b": whichever setter runs last wins.
	 */
	public String getId() {
		return teacherid;
	}

	public void setId(String id) {
		this.teacherid = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * The same holds for nickname. A tool that reads bean properties sees both name and nickname.
	 * If it fills them from two different source values, the one written last is what both getters
	 * return.
	 */
	public String getName() {
		return nickname;
	}

	public void setName(String name) {
		this.nickname = name;
	}

	public String getTeacherIcon() {
		return teacherIcon;
	}

	public void setTeacherIcon(String teacherIcon) {
		this.teacherIcon = teacherIcon;
	}

	/**
	 * getIcon and setIcon share teacherIcon in the same way, so there is only ever one icon value.
	 */
	public String getIcon() {
		return teacherIcon;
	}

	public void setIcon(String icon) {
		this.teacherIcon = icon;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIsGuest() {
		return isGuest;
	}

	public void setIsGuest(String isGuest) {
		this.isGuest = isGuest;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<CourseLabel> getLabels() {
		return labels;
	}

	public void setLabels(List<CourseLabel> labels) {
		this.labels = labels;
	}
}
