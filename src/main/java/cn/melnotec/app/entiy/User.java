/*
 * Plain serializable holder for one user's fields, with one getter and setter per field and no
 * logic between them. Setters store values exactly as given, so any check on these flags or codes
 * is left to the code that fills or reads the object.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class User implements Serializable {

	/**
	 * Kept fixed so that a serialized User still reads back into this class after fields are added
	 * or removed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * isadd is an int and isdel a boolean, while isinvited, isStop and isVip are strings, so
	 * callers must compare those three as text; nothing here limits their values.
	 */
	private int isadd;
	private boolean isdel;
	private String isinvited;
	private String isStop;
	private String isVip;
	private String nickname;
	/**
	 * Defaults to 0 until set, as do isadd and the boolean fields (false).
	 */
	private int role;
	private boolean settingMnager;
	private String status;
	private String ucode;
	private String userIcon;
	private String userid;

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public boolean isIsdel() {
		return isdel;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}

	public String getIsinvited() {
		return isinvited;
	}

	public void setIsinvited(String isinvited) {
		this.isinvited = isinvited;
	}

	public String getIsStop() {
		return isStop;
	}

	public void setIsStop(String isStop) {
		this.isStop = isStop;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public boolean isSettingMnager() {
		return settingMnager;
	}

	public void setSettingMnager(boolean settingMnager) {
		this.settingMnager = settingMnager;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
