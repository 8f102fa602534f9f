/*
 * A Serializable bean for one comment record. It holds the comment text, the course it belongs to,
 * the creation time, attached images, sign-up and star flags, a name, a total score and a type.
 * Everything is a string except the image list.
 */
package cn.melnotec.app.traindd.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的评论实体类
 */
public class CommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String courseid;
	private String createtime;
	/**
	 * getImages and setImages hand over the list reference itself, so a change made through either
	 * side shows up in the other. The list stays null until it is set.
	 */
	private List<ImageItem> images;
	/**
	 * Flags, time and score are stored exactly as given, so callers must compare or parse them
	 * themselves and allow for null.
	 */
	private String issignup;
	private String isstar;
	private String name;
	private String sumscore;
	private String type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

	public List<ImageItem> getImages() {
		return images;
	}

	public void setImages(List<ImageItem> images) {
		this.images = images;
	}

	public String getIssignup() {
		return issignup;
	}

	public void setIssignup(String issignup) {
		this.issignup = issignup;
	}

	public String getIsstar() {
		return isstar;
	}

	public void setIsstar(String isstar) {
		this.isstar = isstar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSumscore() {
		return sumscore;
	}

	public void setSumscore(String sumscore) {
		this.sumscore = sumscore;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
