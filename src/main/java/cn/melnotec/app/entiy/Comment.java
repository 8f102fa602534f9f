/*
 * Serializable holder for one comment, which may carry nested replies of the same type and a list
 * of pictures. Accessors store and return the lists themselves, not copies, so a caller changing a
 * returned list changes this object.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 评论实体类
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String childAge;
	private String childSex;
	private String commentid;
	/**
	 * Replies nest to any depth, and serializing walks every level, so a very deep chain means
	 * deep recursion.
	 */
	private List<Comment> commentlists;
	/**
	 * commentNum is set on its own and is not tied to the size of commentlists.
	 */
	private int commentNum;
	private String content;
	private String createTime;
	private String icon;
	/**
	 * isGuest and isZan are stored as text, unlike the int counters commentNum and zanNum.
	 */
	private String isGuest;
	private String isZan;
	/**
	 * Serialization succeeds only if each Picture in this list is itself serializable.
	 */
	private List<Picture> lists;
	private String name;
	private String objid;
	private String ucode;
	/**
	 * zanNum defaults to 0 when never set.
	 */
	private int zanNum;

	public String getChildAge() {
		return childAge;
	}

	public void setChildAge(String childAge) {
		this.childAge = childAge;
	}

	public String getChildSex() {
		return childSex;
	}

	public void setChildSex(String childSex) {
		this.childSex = childSex;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public List<Comment> getCommentlists() {
		return commentlists;
	}

	public void setCommentlists(List<Comment> commentlists) {
		this.commentlists = commentlists;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

	public String getIsGuest() {
		return isGuest;
	}

	public void setIsGuest(String isGuest) {
		this.isGuest = isGuest;
	}

	public String getIsZan() {
		return isZan;
	}

	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	public List<Picture> getLists() {
		return lists;
	}

	public void setLists(List<Picture> lists) {
		this.lists = lists;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

	public int getZanNum() {
		return zanNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}
}
