/*
 * Carries one post for peers or orders. It holds contact, content, date, icon, id, nickName,
 * ucode, an isPeer marker and a list of Picture objects, all set and read through plain accessors.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 同行、接单实体类
 */
public class PeerAndReceive implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contact;
	private String content;
	private String date;
	private String icon;
	private String id;
	/**
	 * isPeer is a string rather than a boolean. The kind of post is told apart only by comparing
	 * its text, and no allowed values are fixed here.
	 */
	private String isPeer;
	private List<Picture> lists;
	private String nickName;
	private String ucode;

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsPeer() {
		return isPeer;
	}

	public void setIsPeer(String isPeer) {
		this.isPeer = isPeer;
	}

	public List<Picture> getLists() {
		return lists;
	}

	/**
	 * The list passed in is stored as is, not copied, so the caller and this object share it.
	 */
	public void setLists(List<Picture> lists) {
		this.lists = lists;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}
}
