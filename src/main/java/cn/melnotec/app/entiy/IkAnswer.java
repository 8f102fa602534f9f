/*
 * Models one answer option for a question: its id, its content and an isTrue marker, all kept as
 * strings behind plain accessors.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

/**
 * 涨知识题目的答案选项实体类
 */
public class IkAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String id;
	/**
	 * isTrue is a string, not a boolean, so callers compare its text and must treat null as unset.
	 */
	private String isTrue;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsTrue() {
		return isTrue;
	}

	public void setIsTrue(String isTrue) {
		this.isTrue = isTrue;
	}
}
