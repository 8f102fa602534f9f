/*
 * Stores one offline item: course id, description, id, name, an isopen string, an ismaster flag
 * and a list of Picture objects.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 线下体验实体类
 */
public class Offline implements Serializable {

	private static final long serialVersionUID = 1L;

	private String courseid;
	private String des;
	private String id;
	/**
	 * ismaster is a primitive boolean, so it reads false until set. isopen, by contrast, is a
	 * string that reads null until set, so the two markers behave differently when no value was
	 * given.
	 */
	private boolean ismaster;
	private String isopen;
	private List<Picture> list;
	private String name;

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The boolean getter is named isIsmaster, which follows the is-prefix rule for boolean
	 * properties and gives a bean property called ismaster.
	 */
	public boolean isIsmaster() {
		return ismaster;
	}

	public void setIsmaster(boolean ismaster) {
		this.ismaster = ismaster;
	}

	public String getIsopen() {
		return isopen;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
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
}
