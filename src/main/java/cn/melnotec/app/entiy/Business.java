/*
 * Serializable holder for one business zone with five String properties and no logic; the names
 * match the dd_businesszoo columns that CategoryDao reads.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 商圈实体类
 */
public class Business implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areacode;
	private String citycode;
	private String code;
	private String name;
	/**
	 * sort is text, so comparing two values as strings would put "10" before "9".
	 */
	private String sort;

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
