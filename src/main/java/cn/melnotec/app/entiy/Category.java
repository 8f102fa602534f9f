/*
 * Serializable holder with the same six names as the dd_category columns that CategoryDao reads.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 类别实体类
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String icon;
	private String name;
	/**
	 * In CategoryDao's queries, a type "2" row links to its type "1" parent through pcode.
	 */
	private String pcode;
	private String sort;
	/**
	 * type is text, so it is matched as "1" or "2", not as a number.
	 */
	private String type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
