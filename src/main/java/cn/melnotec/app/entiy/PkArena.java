/*
 * Holds one PkArena entry: the work's id, name, description and pictures, the pkid and pkDate it
 * belongs to, its ticketNum and isVote values, and the owner's ucode, nickName and icons.
 * Accessors read and write fields directly, and no value is derived from another.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * PK擂台作品实体类
 */
public class PkArena implements Serializable {

	private static final long serialVersionUID = 1L;

	private String des;
	/**
	 * firstIcon and firstSicon are fields separate from list. Nothing here keeps them matching the
	 * first Picture in that list, so they can drift apart when only one side is changed.
	 */
	private String firstIcon;
	private String firstSicon;
	private String id;
	/**
	 * isVote is a string, not a boolean, and its values are whatever the caller stores.
	 */
	private String isVote;
	private List<Picture> list;
	private String name;
	private String nickName;
	private String pkDate;
	private String pkid;
	/**
	 * ticketNum is text, so counting or sorting by it needs parsing first. A null value means it
	 * was never set.
	 */
	private String ticketNum;
	private String ucode;
	private String userIcon;
	private String userSicon;

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getFirstIcon() {
		return firstIcon;
	}

	public void setFirstIcon(String firstIcon) {
		this.firstIcon = firstIcon;
	}

	public String getFirstSicon() {
		return firstSicon;
	}

	public void setFirstSicon(String firstSicon) {
		this.firstSicon = firstSicon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsVote() {
		return isVote;
	}

	public void setIsVote(String isVote) {
		this.isVote = isVote;
	}

	public List<Picture> getList() {
		return list;
	}

	public void setList(List<Picture> list) {
		this.list = list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPkDate() {
		return pkDate;
	}

	public void setPkDate(String pkDate) {
		this.pkDate = pkDate;
	}

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	public String getTicketNum() {
		return ticketNum;
	}

	public void setTicketNum(String ticketNum) {
		this.ticketNum = ticketNum;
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

	public String getUserSicon() {
		return userSicon;
	}

	public void setUserSicon(String userSicon) {
		this.userSicon = userSicon;
	}
}
