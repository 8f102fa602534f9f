/*
 * Serializable holder for one package option with ten String properties; it stores values only and
 * computes nothing.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 套餐分类实体类
 */
public class Classify implements Serializable {

	/**
	 * Left fixed so previously serialized objects keep loading after fields are added, with the
	 * new fields arriving null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All three price fields are text, so any arithmetic needs parsing by the caller, including a
	 * guard for null or empty strings.
	 */
	private String classifyPrice;
	private String descript;
	private String endtime;
	private String id;
	/**
	 * isvip and vipState are strings too, and nothing here keeps them consistent with vipId or
	 * vipprice.
	 */
	private String isvip;
	private String name;
	private String price;
	private String vipId;
	private String vipprice;
	private String vipState;

	public String getClassifyPrice() {
		return classifyPrice;
	}

	public void setClassifyPrice(String classifyPrice) {
		this.classifyPrice = classifyPrice;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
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

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVipId() {
		return vipId;
	}

	public void setVipId(String vipId) {
		this.vipId = vipId;
	}

	public String getVipprice() {
		return vipprice;
	}

	public void setVipprice(String vipprice) {
		this.vipprice = vipprice;
	}

	public String getVipState() {
		return vipState;
	}

	public void setVipState(String vipState) {
		this.vipState = vipState;
	}
}
