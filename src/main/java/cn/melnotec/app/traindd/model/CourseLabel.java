/*
 * Serializable holder for one course label or category, with plain getters and setters over String
 * fields and a selected flag. No value is checked, so any String may be null until set, and
 * selected starts false. Changing serialVersionUID stops previously serialized instances from
 * being read back.
 */
package cn.melnotec.app.traindd.model;

import java.io.Serializable;

/**
 * 课程标签、类别实体类
 */
public class CourseLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoryName;
	private String categoryPcode;
	private String icon;
	private String id;
	private String name;
	/**
	 * The only non-String field; it is a primitive, so it is false rather than null until set.
	 */
	private boolean selected;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryPcode() {
		return categoryPcode;
	}

	public void setCategoryPcode(String categoryPcode) {
		this.categoryPcode = categoryPcode;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
