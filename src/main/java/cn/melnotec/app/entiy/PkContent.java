/*
 * Serializable holder for one pk entry: id, title, introduction, two image strings, an end-date
 * string and a list of Picture objects, each exposed through plain getters and setters without
 * validation.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class PkContent implements Serializable {
	private String pkId;
	private String pkTitle;// pk标题
	private String pkInstroduce;// pk介绍
	private String pkIcon;// pk图片
	private String pkSicon;// pk图片
	private String pkEndDate;// pk结束时间
	private List<Picture> list;// 图片
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the same list object that was set, not a copy, and null until setList runs.
	 */
	public List<Picture> getList() {
		return list;
	}

	public void setList(List<Picture> list) {
		this.list = list;
	}

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getPkTitle() {
		return pkTitle;
	}

	public void setPkTitle(String pkTitle) {
		this.pkTitle = pkTitle;
	}

	public String getPkInstroduce() {
		return pkInstroduce;
	}

	public void setPkInstroduce(String pkInstroduce) {
		this.pkInstroduce = pkInstroduce;
	}

	public String getPkIcon() {
		return pkIcon;
	}

	public void setPkIcon(String pkIcon) {
		this.pkIcon = pkIcon;
	}

	public String getPkSicon() {
		return pkSicon;
	}

	public void setPkSicon(String pkSicon) {
		this.pkSicon = pkSicon;
	}

	/**
	 * The end date is kept as raw text; any date parsing or comparison happens outside this class.
	 */
	public String getPkEndDate() {
		return pkEndDate;
	}

	public void setPkEndDate(String pkEndDate) {
		this.pkEndDate = pkEndDate;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
