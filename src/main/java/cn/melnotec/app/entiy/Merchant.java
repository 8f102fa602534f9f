/*
 * Models one merchant profile: text fields for desc, icon, id, nickname, sex and type, plus a list
 * of CommonSelect entries held under lables.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 商家实体类
 */
public class Merchant implements Serializable {

	private static final long serialVersionUID = 1L;

	private String desc;
	private String icon;
	private String id;
	/**
	 * The property is spelled lables in both the field and its accessors. The setter keeps the
	 * caller's list rather than a copy, so edits made to that list later are visible here.
	 */
	private List<CommonSelect> lables;
	private String nickname;
	private String sex;
	private String type;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<CommonSelect> getLables() {
		return lables;
	}

	public void setLables(List<CommonSelect> lables) {
		this.lables = lables;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
