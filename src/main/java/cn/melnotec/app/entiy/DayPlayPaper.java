/*
 * Serializable holder for one paper entry with six String properties and plain accessors.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 天天打榜试卷实体类
 */
public class DayPlayPaper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * dbnum is stored as text, so a caller counting with it must parse it.
	 */
	private String dbnum;
	private String descript;
	private String icon;
	private String id;
	/**
	 * id and paperid are separate fields, and nothing here links or checks them against each
	 * other.
	 */
	private String paperid;
	private String title;

	public String getDbnum() {
		return dbnum;
	}

	public void setDbnum(String dbnum) {
		this.dbnum = dbnum;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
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

	public String getPaperid() {
		return paperid;
	}

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
