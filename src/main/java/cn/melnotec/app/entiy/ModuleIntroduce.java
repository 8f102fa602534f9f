/*
 * Describes one module entry with content, icon and objtype strings, each behind a plain getter
 * and setter. No field has a default, so any unset value reads as null.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 首页模块介绍实体类
 */
public class ModuleIntroduce implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String icon;
	private String objtype;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}
}
