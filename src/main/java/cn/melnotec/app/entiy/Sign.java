/*
 * Carries one user's check-in record as plain string fields set and read through accessors. Every
 * value, including prices and the consecutive count, is kept as text, so callers parse numbers
 * themselves. Two accessor pairs write the same sex field, and the nickname setter replaces an
 * empty name with a fixed default.
 */
package cn.melnotec.app.entiy;

import cn.melnotec.app.utils.StringUtils;

import java.io.Serializable;

/**
 * 签到实体类
 * 
 *
 */
public class Sign implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String vipId;			//vip ID
	private String isVip;			//是否是VIP
	private String classifyName;	//套餐名称
	private String classifyPrice;	//普通套餐价格
	private String classifyVipPrice;//VIP套餐价格
	private String ucode;			//主键ID
	private String sex;			//性别
	private String qrCode;			//二维码地址
	private String  userIcon;		//头像
	private String  nickName;		//昵称
	private String  signDate;		//签到日期
	/**
	 * Kept as text, so callers must parse it before any arithmetic and handle a null or
	 * non-numeric value.
	 */
	private String  signNum;		//连续签到次数

	public String getVipId() {
		return vipId;
	}
	public void setVipId(String vipId) {
		this.vipId = vipId;
	}
	public String getIsVip() {
		return isVip;
	}
	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}
	public String getClassifyName() {
		return classifyName;
	}
	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}
	public String getClassifyPrice() {
		return classifyPrice;
	}
	public void setClassifyPrice(String classifyPrice) {
		this.classifyPrice = classifyPrice;
	}
	public String getClassifyVipPrice() {
		return classifyVipPrice;
	}
	public void setClassifyVipPrice(String classifyVipPrice) {
		this.classifyVipPrice = classifyVipPrice;
	}
	public String getUcode() {
		return ucode;
	}
	public void setUcode(String ucode) {
		this.ucode = ucode;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getQrCode() {
		return qrCode;
	}
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	/**
	 * Reads and writes the same sex field as getSex and setSex, so a value set through either pair
	 * is seen by both.
	 */
	public String getSix() {
		return sex;
	}
	public void setSix(String six) {
		this.sex = six;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		// An empty name, as judged by StringUtils.isEmpty, is swapped for the default display
		// name, so getNickName returns that default rather than the empty value.
		if(StringUtils.isEmpty(nickName)) {
			nickName = "天天提升网友";
		}
		this.nickName = nickName;
	}
	public String getSignDate() {
		return signDate;
	}
	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}
	public String getSignNum() {
		return signNum;
	}
	public void setSignNum(String signNum) {
		this.signNum = signNum;
	}
	@Override
	public String toString() {
		// Lists only the user and check-in fields; the vip and package fields are left out of this
		// text.
		return "Sign [ucode=" + ucode + ", userIcon=" + userIcon + ", nickName="
				+ nickName + ", sex=" + sex + ", qrCode=" + qrCode
				+ ", signDate=" + signDate + ", signNum=" + signNum + "]";
	}
	
}
