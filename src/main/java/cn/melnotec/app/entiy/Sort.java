/*
 * Holds three text values, amount, objnum and classname, set and read through plain accessors with
 * no parsing or checks.
 */
package cn.melnotec.app.entiy;

/**
 *
 * 错题本实体类
 *
 */
public class Sort {
	
	private String  amount;
	private String  objnum;
	private String  classname;
	
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getObjnum() {
		return objnum;
	}
	public void setObjnum(String objnum) {
		this.objnum = objnum;
	}
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	

	
}
