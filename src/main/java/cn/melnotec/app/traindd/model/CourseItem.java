/*
 * A Serializable bean for one row of the course or activity list, holding ids, images, flags,
 * dates, position and label lists as strings. Each alias pair of accessors shares one field, so
 * the last setter called wins whichever name it used. No setter validates or converts its input.
 */
package cn.melnotec.app.traindd.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程、活动列表项。两个版本的列表页用了不同的写法设置同一个值
 * （如setActDate与setActdate、setSmallIcon与setSicon、setScope与setCode），
 * 每对方法读写同一个字段。
 */
public class CourseItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both item click listeners send this id as courseid to open a detail screen.
	 */
	private String id;
	private String icon;			// 图片
	private String sicon;			// 小图
	private String name;			// 名称
	private String scope;			// 范围（code）
	private String issj;			// 是否商家
	/**
	 * The course click listener compares this with the string "1" to choose the star detail
	 * screen. Any other value, or null, opens the regular detail screen.
	 */
	private String isstar;			// 是否明星
	private String price;			// 价格
	private String avgscore;		// 平均评分
	/**
	 * startdate and actdate are independent strings, and each has its own alias pair of accessors.
	 */
	private String startdate;		// 开始日期
	private String actdate;			// 活动日期
	private String issignup;		// 是否报名
	private String status;			// 状态
	private String type;			// 类型
	private String actconuserid;	// 活动联系人
	/**
	 * Latitude and longitude are kept as strings, so any distance or map use must parse them first
	 * and handle null.
	 */
	private String lat;				// 纬度
	private String lng;				// 经度
	/**
	 * labels and labelList are separate fields with different element types. Setting one leaves
	 * the other untouched, so readers must use whichever one was filled.
	 */
	private List<CourseLabel> labels;	// 标签
	private List<LabelItem> labelList;	// 标签
	/**
	 * A list of CompItem id and name pairs; it stays null until setCompList is called.
	 */
	private List<CompItem> compList;	// 机构

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getSmallIcon() {
		return sicon;
	}

	public void setSmallIcon(String smallIcon) {
		this.sicon = smallIcon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getCode() {
		return scope;
	}

	public void setCode(String code) {
		this.scope = code;
	}

	public String getIssj() {
		return issj;
	}

	public void setIssj(String issj) {
		this.issj = issj;
	}

	/**
	 * The isSj accessors are one more alias pair sharing issj with getIssj and setIssj, so either
	 * setter overwrites the other.
	 */
	public String getIsSj() {
		return issj;
	}

	public void setIsSj(String isSj) {
		this.issj = isSj;
	}

	public String getIsstar() {
		return isstar;
	}

	public void setIsstar(String isstar) {
		this.isstar = isstar;
	}

	/**
	 * Both getIsStar and getIsstar read isstar; the click listener uses getIsStar.
	 */
	public String getIsStar() {
		return isstar;
	}

	public void setIsStar(String isStar) {
		this.isstar = isStar;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAvgscore() {
		return avgscore;
	}

	public void setAvgscore(String avgscore) {
		this.avgscore = avgscore;
	}

	public String getAvgScore() {
		return avgscore;
	}

	public void setAvgScore(String avgScore) {
		this.avgscore = avgScore;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getStartDate() {
		return startdate;
	}

	public void setStartDate(String startDate) {
		this.startdate = startDate;
	}

	public String getActdate() {
		return actdate;
	}

	public void setActdate(String actdate) {
		this.actdate = actdate;
	}

	public String getActDate() {
		return actdate;
	}

	public void setActDate(String actDate) {
		this.actdate = actDate;
	}

	public String getIssignup() {
		return issignup;
	}

	public void setIssignup(String issignup) {
		this.issignup = issignup;
	}

	public String getIsSignup() {
		return issignup;
	}

	public void setIsSignup(String isSignup) {
		this.issignup = isSignup;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActconuserid() {
		return actconuserid;
	}

	public void setActconuserid(String actconuserid) {
		this.actconuserid = actconuserid;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * The list getters return the stored list itself rather than a copy, so a caller that modifies
	 * it changes this item.
	 */
	public List<CourseLabel> getLabels() {
		return labels;
	}

	public void setLabels(List<CourseLabel> labels) {
		this.labels = labels;
	}

	public List<LabelItem> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<LabelItem> labelList) {
		this.labelList = labelList;
	}

	public List<CompItem> getCompList() {
		return compList;
	}

	public void setCompList(List<CompItem> compList) {
		this.compList = compList;
	}
}
