/*
 * Keeps one order record as seven strings (date, id, money, name, number, paystyle, type) with
 * plain accessors and no validation.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 订单实体类
 */
public class Indent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * date is plain text as received, and nothing here checks its format.
	 */
	private String date;
	private String id;
	/**
	 * money is stored as text, so any sum or comparison must parse it first. The class keeps no
	 * rule for currency or precision.
	 */
	private String money;
	private String name;
	private String number;
	private String paystyle;
	private String type;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPaystyle() {
		return paystyle;
	}

	public void setPaystyle(String paystyle) {
		this.paystyle = paystyle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
