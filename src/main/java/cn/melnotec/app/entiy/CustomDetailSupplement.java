/*
 * Serializable holder for one supplement note with its text, time and pictures, and no logic
 * beyond accessors.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 定制详情的补充说明实体类
 */
public class CustomDetailSupplement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Stored and returned as the same reference; serializing requires each Picture to be
	 * serializable.
	 */
	private List<Picture> lists;
	private String supplement;
	/**
	 * supplementTime is text, and nothing here parses it.
	 */
	private String supplementTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Picture> getLists() {
		return lists;
	}

	public void setLists(List<Picture> lists) {
		this.lists = lists;
	}

	public String getSupplement() {
		return supplement;
	}

	public void setSupplement(String supplement) {
		this.supplement = supplement;
	}

	public String getSupplementTime() {
		return supplementTime;
	}

	public void setSupplementTime(String supplementTime) {
		this.supplementTime = supplementTime;
	}
}
