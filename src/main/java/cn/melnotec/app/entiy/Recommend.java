/*
 * Keeps one recommended item: id, name, describe, icon and url strings, each read and written
 * directly with no checks.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 推荐实体类
 */
public class Recommend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String describe;
	private String icon;
	private String id;
	private String name;
	/**
	 * url is stored exactly as given, and nothing here checks that it is well formed.
	 */
	private String url;

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
