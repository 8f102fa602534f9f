/*
 * Carries the details of one invoice request: recipients, address, phone, email, name, sort and
 * id. Each value is a string set and read through plain accessors with no checks.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 发票实体类
 */
public class Invoice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The field and its accessors are spelled adress. Renaming them changes the getter and setter
	 * names, which breaks every caller that uses them.
	 */
	private String adress;
	private String email;
	private String id;
	private String name;
	private String phone;
	private String recipients;
	private String sort;

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
