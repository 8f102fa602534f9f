/*
 * Holds one chat message of a club. It carries the club's id and image, the sender's id, ucode,
 * nickname, icon and time, the text content, child age and sex, share title, url and icon url, a
 * msgType number and a firstLoad flag. Every field is read and written directly, with no derived
 * values.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 俱乐部聊天消息实体类
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private String childAge;
	private String childSex;
	private String clubId;
	private String clubImage;
	private String content;
	/**
	 * firstLoad is a primitive boolean, so it reads false until set.
	 */
	private boolean firstLoad;
	/**
	 * msgType is a primitive int, so an unset message reads as type 0. The class defines no named
	 * constants for it, so callers must use matching numbers on both the writing and reading side.
	 */
	private int msgType;
	private String sendIcon;
	private String sendId;
	private String sendNickname;
	/**
	 * sendTime is text, so ordering messages by it relies on its string form.
	 */
	private String sendTime;
	private String sendUcode;
	/**
	 * shareUrl, shareTitle and shareIconUrl are independent strings. Nothing ties them together,
	 * so any one may be null while the others are set.
	 */
	private String shareIconUrl;
	private String shareTitle;
	private String shareUrl;

	public String getChildAge() {
		return childAge;
	}

	public void setChildAge(String childAge) {
		this.childAge = childAge;
	}

	public String getChildSex() {
		return childSex;
	}

	public void setChildSex(String childSex) {
		this.childSex = childSex;
	}

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public String getClubImage() {
		return clubImage;
	}

	public void setClubImage(String clubImage) {
		this.clubImage = clubImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isFirstLoad() {
		return firstLoad;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSendIcon() {
		return sendIcon;
	}

	public void setSendIcon(String sendIcon) {
		this.sendIcon = sendIcon;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSendNickname() {
		return sendNickname;
	}

	public void setSendNickname(String sendNickname) {
		this.sendNickname = sendNickname;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendUcode() {
		return sendUcode;
	}

	public void setSendUcode(String sendUcode) {
		this.sendUcode = sendUcode;
	}

	public String getShareIconUrl() {
		return shareIconUrl;
	}

	public void setShareIconUrl(String shareIconUrl) {
		this.shareIconUrl = shareIconUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
