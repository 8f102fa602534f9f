/*
 * Serializable holder for one coupon with fourteen String properties and plain accessors. It does
 * no parsing, validation or date handling, so every value stays as received text.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 优惠券实体类
 */
public class Coupon implements Serializable {

	/**
	 * Kept at 1L so objects serialized earlier still load after new fields are added; those fields
	 * then stay null.
	 */
	private static final long serialVersionUID = 1L;

	private String categoryname;
	private String categorypcode;
	private String couponsid;
	/**
	 * endtime and starttime are plain strings, and no check here keeps the start before the end.
	 */
	private String endtime;
	private String id;
	private String ismain;
	private String lqnum;
	/**
	 * number, lqnum and tallnum are text as well, so a caller comparing two counts must parse them
	 * first and treat null or empty as a separate case.
	 */
	private String number;
	private String overdue;
	/**
	 * price is text, so formatting and arithmetic both fall to the caller.
	 */
	private String price;
	private String starttime;
	private String tallnum;
	private String title;
	private String use;

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getCategorypcode() {
		return categorypcode;
	}

	public void setCategorypcode(String categorypcode) {
		this.categorypcode = categorypcode;
	}

	public String getCouponsid() {
		return couponsid;
	}

	public void setCouponsid(String couponsid) {
		this.couponsid = couponsid;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsmain() {
		return ismain;
	}

	public void setIsmain(String ismain) {
		this.ismain = ismain;
	}

	public String getLqnum() {
		return lqnum;
	}

	public void setLqnum(String lqnum) {
		this.lqnum = lqnum;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOverdue() {
		return overdue;
	}

	public void setOverdue(String overdue) {
		this.overdue = overdue;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getTallnum() {
		return tallnum;
	}

	public void setTallnum(String tallnum) {
		this.tallnum = tallnum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}
}
