/*
 * Keeps one image record: icon and sicon strings, plus id, flag, nickname, creation time, creator
 * id, course id and teacher id. Guest, Offline, PeerAndReceive, PkArena, Question and Topic each
 * hold lists of it. Because it is Serializable, those lists can be serialized along with their
 * owners.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String courseid;
	/**
	 * createtime is kept as unparsed text.
	 */
	private String createtime;
	private String createuserid;
	/**
	 * flag is a free string, and the class sets no allowed values for it.
	 */
	private String flag;
	private String icon;
	private String id;
	private String nickname;
	private String sicon;
	private String teacherid;

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSicon() {
		return sicon;
	}

	public void setSicon(String sicon) {
		this.sicon = sicon;
	}

	public String getTeacherid() {
		return teacherid;
	}

	public void setTeacherid(String teacherid) {
		this.teacherid = teacherid;
	}
}
