/*
 * Keeps one enrollment record as three text values, enrollNum, nickName and qrCode, behind plain
 * getters and setters with no checks, so every field starts null and takes any string.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 报名实体类
 */
public class Enroll implements Serializable {

	private static final long serialVersionUID = 1L;

	private String enrollNum;
	private String nickName;
	private String qrCode;

	public String getEnrollNum() {
		return enrollNum;
	}

	public void setEnrollNum(String enrollNum) {
		this.enrollNum = enrollNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
}
