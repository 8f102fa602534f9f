/*
 * Holds one question: title, content, id, start time, and the asker's createid, createUcode,
 * nickname and icon. It also carries answerNum, browseNum and zanNum counts, an isResolve marker,
 * a list of category codes and a list of Picture objects. All fields are read and written
 * directly, with no derived values.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 问答的问题实体类
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * answerNum, browseNum and zanNum are strings, so arithmetic on them needs parsing. A null
	 * value means unset rather than zero.
	 */
	private String answerNum;
	private String browseNum;
	/**
	 * categoryccode holds plain strings. The setter stores the given list itself, so later edits
	 * to that list are visible through the getter.
	 */
	private List<String> categoryccode;
	private String content;
	private String createid;
	private String createUcode;
	private String icon;
	private String id;
	/**
	 * isResolve is a string rather than a boolean, and no values for it are fixed here.
	 */
	private String isResolve;
	private List<Picture> lists;
	private String nickname;
	private String startTime;
	private String title;
	private String zanNum;

	public String getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(String answerNum) {
		this.answerNum = answerNum;
	}

	public String getBrowseNum() {
		return browseNum;
	}

	public void setBrowseNum(String browseNum) {
		this.browseNum = browseNum;
	}

	public List<String> getCategoryccode() {
		return categoryccode;
	}

	public void setCategoryccode(List<String> categoryccode) {
		this.categoryccode = categoryccode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateid() {
		return createid;
	}

	public void setCreateid(String createid) {
		this.createid = createid;
	}

	public String getCreateUcode() {
		return createUcode;
	}

	public void setCreateUcode(String createUcode) {
		this.createUcode = createUcode;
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

	public String getIsResolve() {
		return isResolve;
	}

	public void setIsResolve(String isResolve) {
		this.isResolve = isResolve;
	}

	public List<Picture> getLists() {
		return lists;
	}

	public void setLists(List<Picture> lists) {
		this.lists = lists;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getZanNum() {
		return zanNum;
	}

	public void setZanNum(String zanNum) {
		this.zanNum = zanNum;
	}
}
