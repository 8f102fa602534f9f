/*
 * Serializable value holder for one broadcast entry: seven String properties with plain accessors
 * and no checks, each null until set.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 广播实体类
 */
public class Broadcast implements Serializable {

	/**
	 * Keeping this fixed lets earlier serialized copies still load after fields change, with
	 * missing fields left null.
	 */
	private static final long serialVersionUID = 1L;

	private String content;
	private String coursetype;
	private String date;
	private String icon;
	/**
	 * Dynamic carries the same content, coursetype, date, icon, nickName, objename and objtype
	 * fields, but the two classes share no type, so a change here is not mirrored there.
	 */
	private String nickName;
	private String objename;
	private String objtype;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCoursetype() {
		return coursetype;
	}

	public void setCoursetype(String coursetype) {
		this.coursetype = coursetype;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getObjename() {
		return objename;
	}

	public void setObjename(String objename) {
		this.objename = objename;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}
}
