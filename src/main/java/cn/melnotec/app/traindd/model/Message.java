/*
 * Serializable record for one message entry, holding content, creator id, nickname, icon, status
 * and creation time as plain Strings. Getters and setters do no checks or parsing.
 */
package cn.melnotec.app.traindd.model;

import java.io.Serializable;

/**
 * 我的消息实体类
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String createId;
	/**
	 * Kept as a raw String, so no time format is enforced here; any parsing happens wherever the
	 * value is displayed.
	 */
	private String createTime;
	private String icon;
	private String id;
	private String nickname;
	private String status;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
