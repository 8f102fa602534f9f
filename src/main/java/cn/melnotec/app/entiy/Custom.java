/*
 * Serializable holder for one custom request with thirteen String properties and one picture list;
 * accessors store and return values unchanged.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 定制实体类
 */
public class Custom implements Serializable {

	/**
	 * Fixed so earlier serialized copies still load after fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * agreeNum, commentNum, receivingNum and togetherNum are strings here, whereas Comment keeps
	 * its counts as ints, so code that adds to one of these must parse it first.
	 */
	private String agreeNum;
	private String commentNum;
	private String content;
	private String date;
	private String icon;
	private String id;
	private String isshow;
	/**
	 * isshow and isTop are text flags, and nothing here restricts their values.
	 */
	private String isTop;
	/**
	 * The same list reference is stored and returned, so edits through getLists change this
	 * object; serializing requires every Picture to be serializable.
	 */
	private List<Picture> lists;
	/**
	 * mobile is kept unformatted and unchecked.
	 */
	private String mobile;
	private String nickName;
	private String receivingNum;
	private String togetherNum;
	private String ucode;

	public String getAgreeNum() {
		return agreeNum;
	}

	public void setAgreeNum(String agreeNum) {
		this.agreeNum = agreeNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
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

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public List<Picture> getLists() {
		return lists;
	}

	public void setLists(List<Picture> lists) {
		this.lists = lists;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getReceivingNum() {
		return receivingNum;
	}

	public void setReceivingNum(String receivingNum) {
		this.receivingNum = receivingNum;
	}

	public String getTogetherNum() {
		return togetherNum;
	}

	public void setTogetherNum(String togetherNum) {
		this.togetherNum = togetherNum;
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}
}
