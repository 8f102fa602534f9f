/*
 * Serializable holder for one channel entry with three String and four int properties and plain
 * accessors.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 话题栏目实体类
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String childCode;
	/**
	 * The int fields start at 0, so an item whose id, orderId, selected or sort was never set
	 * cannot be told apart from one set to 0.
	 */
	private int id;
	private String name;
	private String oneCode;
	private int orderId;
	/**
	 * selected is an int, not a boolean, and any value is accepted unchanged.
	 */
	private int selected;
	private int sort;

	public String getChildCode() {
		return childCode;
	}

	public void setChildCode(String childCode) {
		this.childCode = childCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOneCode() {
		return oneCode;
	}

	public void setOneCode(String oneCode) {
		this.oneCode = oneCode;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
