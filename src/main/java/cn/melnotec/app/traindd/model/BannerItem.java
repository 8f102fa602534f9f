/*
 * A Serializable holder for one banner's image, name, link and description. It is filled through
 * setters and read by the screens that show banners. All fields are null until set.
 */
package cn.melnotec.app.traindd.model;

import java.io.Serializable;

/**
 * 首页轮播图（主题）。帮助页把名称当作标题显示，getTitle与getName读同一个字段。
 */
public class BannerItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;		// 图片
	private String name;		// 名称（标题）
	private String url;			// 链接
	private String descript;	// 描述

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * There is no setTitle, so the title can only be changed through setName.
	 */
	public String getTitle() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}
}
