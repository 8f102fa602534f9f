/*
 * Serializable holder for one selectable option; it stores values and performs no lookup or
 * selection logic itself.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 通用选择项（key为编码，value为名称）实体类
 */
public class CommonSelect implements Serializable {

	/**
	 * A fixed id keeps older serialized copies loadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String image;
	private String key;
	/**
	 * select starts false and sort starts at 0, so a fresh option is unselected and sorts
	 * alongside any option given 0.
	 */
	private boolean select;
	private int sort;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
