/*
 * Serializable holder for one club feed entry with thirteen String properties and plain accessors;
 * it stores values only.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 俱乐部动态实体类
 */
public class Dynamic implements Serializable {

	/**
	 * Fixed at 1L so older serialized copies stay loadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * clubIcon and clubSicon are two separate image fields, and neither is derived from the other.
	 */
	private String clubIcon;
	private String clubSicon;
	/**
	 * content through objtype repeat the fields of Broadcast, but the classes share no type, so
	 * code handling both must read each one separately.
	 */
	private String content;
	private String coursetype;
	private String date;
	private String icon;
	private String nickName;
	private String objename;
	/**
	 * objid is kept only here, not in Broadcast.
	 */
	private String objid;
	private String objtype;
	/**
	 * pkEnddate, pkId and pkName stay null for entries that were never given them, and pkEnddate
	 * is text with no date parsing.
	 */
	private String pkEnddate;
	private String pkId;
	private String pkName;

	public String getClubIcon() {
		return clubIcon;
	}

	public void setClubIcon(String clubIcon) {
		this.clubIcon = clubIcon;
	}

	public String getClubSicon() {
		return clubSicon;
	}

	public void setClubSicon(String clubSicon) {
		this.clubSicon = clubSicon;
	}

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

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}

	public String getPkEnddate() {
		return pkEnddate;
	}

	public void setPkEnddate(String pkEnddate) {
		this.pkEnddate = pkEnddate;
	}

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}
}
