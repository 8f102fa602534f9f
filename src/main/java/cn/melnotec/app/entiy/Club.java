/*
 * Serializable data holder for one club record with 37 private String fields, each read and
 * written through a plain getter and setter with no validation or conversion. Flags and counts
 * such as status, identitys, msgNum and memberNum are all kept as strings, so callers compare text
 * values and parse numbers themselves. toString reports only a subset of the fields.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

public class Club implements Serializable {

	/**
	 * A fixed id lets serialized instances still load after fields are added or removed, while
	 * changing a field's type breaks reading old streams.
	 */
	private static final long serialVersionUID = 1L;

	private String clubId;// 俱乐部id
	private String identitys;// 身份标识 1、创建者 0、成员
	private String clubIcon;// 俱乐部图标
	private String clubName;// 俱乐部名字
	private String userId;// 用户标识 1、系统消息 0、俱乐部消息
	private String msgNum;// 消息数量
	private String status;// 俱乐部状态 1、激活 0、失效
	private String istop;// 俱乐部在tab上是否显示
	private String content;// 最后一条聊天内容
	private String nickName;// 昵称
	private String isShow;// 是否显示
	private String descript;// 描述
	private String cnickName;// 创建者昵称
	private String memberNum;// 成员数量
	private String isDisable;// 俱乐部能否被点击
	private String vipId;// 是否是vip俱乐部，有该参数为vip，无该参数为非vip
	private String vipDes;// vip俱乐部描述
	private String photoNum;// 相册数量
	private String guestNum;// 访客数量
	private String isEditer;// 是否显示俱乐部搜索框
	private String category;// 俱乐部类别
	private String categorypcode;// 俱乐部上级类别
	private String categoryccode;// 俱乐部城市
	private String citycode;// 城市名
	private String areacode;// 区县名称
	private String icisnew;// 活动是否发布最新动态
	private String isnewlogs;// 是否发布俱乐部公告
	private String isSelect;// 是否从黄页传过来
	private String isprivilege;// 用户管理者权限
	private String usicon;// 用户头像
	private String ucode;// 用户ID
	private String problemsnum;// 问题数量
	private String pkisnew;// 是否为最新pk
	private String memberisprivilege;// 普通成员操作权限
	private String ismerchant;// 是否是工商联

	/**
	 * Unlike the fields above, these two have no description. Like every field here, they start as
	 * null until a setter runs.
	 */
	private String citynames;
	private String integral;

	/**
	 * Returns the stored string as is, so an integral that was never set comes back null, not
	 * zero.
	 */
	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getPkisnew() {
		return pkisnew;
	}

	public void setPkisnew(String pkisnew) {
		this.pkisnew = pkisnew;
	}

	public String getIcisnew() {
		return icisnew;
	}

	public void setIcisnew(String icisnew) {
		this.icisnew = icisnew;
	}

	public String getIsnewlogs() {
		return isnewlogs;
	}

	public void setIsnewlogs(String isnewlogs) {
		this.isnewlogs = isnewlogs;
	}

	public String getUsicon() {
		return usicon;
	}

	public void setUsicon(String usicon) {
		this.usicon = usicon;
	}

	public String getIsmerchant() {
		return ismerchant;
	}

	public void setIsmerchant(String ismerchant) {
		this.ismerchant = ismerchant;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	public String getCitynames() {
		return citynames;
	}

	public void setCitynames(String citynames) {
		this.citynames = citynames;
	}

	public String getProblemsnum() {
		return problemsnum;
	}

	public void setProblemsnum(String problemsnum) {
		this.problemsnum = problemsnum;
	}

	public String getMemberisprivilege() {
		return memberisprivilege;
	}

	public void setMemberisprivilege(String memberisprivilege) {
		this.memberisprivilege = memberisprivilege;
	}

	/**
	 * ucode is held apart from userId, and nothing keeps the two in step.
	 */
	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

	public String getIsprivilege() {
		return isprivilege;
	}

	public void setIsprivilege(String isprivilege) {
		this.isprivilege = isprivilege;
	}

	/**
	 * Static accessor for the serialization id; it does not depend on any instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getVipDes() {
		return vipDes;
	}

	public void setVipDes(String vipDes) {
		this.vipDes = vipDes;
	}

	public String getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum;
	}

	public String getGuestNum() {
		return guestNum;
	}

	public void setGuestNum(String guestNum) {
		this.guestNum = guestNum;
	}

	public String getIsEditer() {
		return isEditer;
	}

	public void setIsEditer(String isEditer) {
		this.isEditer = isEditer;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * isDisable and istop are free-form strings; nothing here limits them to the values their
	 * field comments describe.
	 */
	public String getIsDisable() {
		return isDisable;
	}

	public void setIsDisable(String isDisable) {
		this.isDisable = isDisable;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	/**
	 * clubId plays no part in equality, because Club keeps the default identity-based equals and
	 * hashCode.
	 */
	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public String getIdentitys() {
		return identitys;
	}

	/**
	 * Accepts any string, so a value other than the creator and member codes is stored without
	 * complaint.
	 */
	public void setIdentitys(String identitys) {
		this.identitys = identitys;
	}

	public String getClubIcon() {
		return clubIcon;
	}

	public void setClubIcon(String clubIcon) {
		this.clubIcon = clubIcon;
	}

	public String getClubName() {
		return clubName;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Counts are strings, so an empty or unparsable value reaches callers unchanged and must be
	 * handled wherever it is parsed.
	 */
	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getCnickName() {
		return cnickName;
	}

	public void setCnickName(String cnickName) {
		this.cnickName = cnickName;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	/**
	 * categorypcode and categoryccode are independent strings; setting one never updates the other
	 * or category.
	 */
	public String getCategorypcode() {
		return categorypcode;
	}

	public void setCategorypcode(String categorypcode) {
		this.categorypcode = categorypcode;
	}

	public String getCategoryccode() {
		return categoryccode;
	}

	public void setCategoryccode(String categoryccode) {
		this.categoryccode = categoryccode;
	}

	/**
	 * citycode and areacode are stored separately, with no check that the area belongs to the
	 * city.
	 */
	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	/**
	 * Callers tell a vip club from a non-vip one by testing this for null or empty; an empty
	 * string is stored as given and not turned into null.
	 */
	public String getVipId() {
		return vipId;
	}

	public void setVipId(String vipId) {
		this.vipId = vipId;
	}

	/**
	 * Lists 15 fields, from clubId to isDisable. vipId, category, the city and area codes, ucode,
	 * integral and the other later fields are left out, so two clubs that print the same may still
	 * differ.
	 */
	@Override
	public String toString() {
		return "Club [clubId=" + clubId + ", identitys=" + identitys
				+ ", clubIcon=" + clubIcon + ", clubName=" + clubName
				+ ", userId=" + userId + ", msgNum=" + msgNum + ", status="
				+ status + ", content=" + content + ", nickName=" + nickName
				+ ", isShow=" + isShow + ", descript=" + descript
				+ ", cnickName=" + cnickName + ", memberNum=" + memberNum
				+ ", istop=" + istop + ", isDisable=" + isDisable + "]";
	}
}
