/*
 * Stores one teacher plan entry, title, content and startTime, as strings with plain accessors.
 * startTime is text, so nothing here parses or orders it.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 讲师安排实体类
 */
public class TeacherPlan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String startTime;
	private String title;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
