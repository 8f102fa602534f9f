/*
 * Serializable label with icon, id and name Strings; setters store values as given, and fields are
 * null until set.
 */
package cn.melnotec.app.traindd.model;

import java.io.Serializable;

/**
 * 标签实体类
 */
public class LabelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;
	private String id;
	private String name;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
