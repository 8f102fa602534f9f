/*
 * A Serializable bean of four strings: subtitle, title, type and url. Each has a plain getter and
 * setter with no checks, so a field that was never set reads as null.
 */
package cn.melnotec.app.traindd.model;

import java.io.Serializable;

/**
 * 评论图片实体类
 */
public class CommentIcon implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String subtitle;
	private String title;
	private String type;
	private String url;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
