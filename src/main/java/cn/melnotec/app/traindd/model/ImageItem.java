/*
 * Serializable pair of image paths, icon and sicon, kept as plain Strings with unchecked getters
 * and setters.
 */
package cn.melnotec.app.traindd.model;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;
	private String sicon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSicon() {
		return sicon;
	}

	public void setSicon(String sicon) {
		this.sicon = sicon;
	}
}
