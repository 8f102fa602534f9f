/*
 * Serializable holder for one question entry with its answers, counts and display flags, all set
 * and read through plain getters and setters. The counters zanNum, recordNum and shareNum and the
 * isOperate switch are ints that default to 0. The other flags, such as isZan, isRecord, isdel and
 * isshow, are strings that default to null. No method checks or converts the values it is given.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class IkQuestion implements Serializable {

	private String id;
	private String title;// 回答标题
	private String icon;// 回答头像
	private String sicon;// 头像
	/**
	 * The getter and setter pass the list reference through, so changes a caller makes to the
	 * returned list show up in this object.
	 */
	private List<IkAnswer> answerList;// 回答列表
	private String startTime;// 提问时间
	private int zanNum;// 赞的总数
	private String isZan;// 是否点赞 0未点赞 1点赞
	private static final long serialVersionUID = 1L;
	private String categoryName;// 添加分类名
	private String userIcon;// 提问人的头像
	private String userNickname;// 提问人的昵称
	private String isRecord;// 是否有通话记录，防止重复请求接口
	private int recordNum;// 通话记录
	private int shareNum;// 分享数
	private int isOperate;// 0 不显示编辑删除，1显示编辑删除，默认为0
	private String ucode;
	private String isdel;// 是否删除
	private String isshow;// 是否显示

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public int getIsOperate() {
		return isOperate;
	}

	public void setIsOperate(int isOperate) {
		this.isOperate = isOperate;
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

	/**
	 * id is a string, so ids compare as text; "10" and "010" count as different.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<IkAnswer> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<IkAnswer> answerList) {
		this.answerList = answerList;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getZanNum() {
		return zanNum;
	}

	/**
	 * There is no bounds check, so a negative or stale count is stored as given, and isZan is not
	 * updated alongside it.
	 */
	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public String getIsZan() {
		return isZan;
	}

	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	/**
	 * Static accessor for the fixed serialization id 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getIsRecord() {
		return isRecord;
	}

	/**
	 * isRecord is a separate string from recordNum; setting one leaves the other unchanged.
	 */
	public void setIsRecord(String isRecord) {
		this.isRecord = isRecord;
	}

	public int getRecordNum() {
		return recordNum;
	}

	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}
}
