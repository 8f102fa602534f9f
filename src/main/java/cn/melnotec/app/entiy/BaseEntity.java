/*
 * Serializable base type holding two shared int status constants, zero and one.
 */
package cn.melnotec.app.entiy;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = -6579288240031270680L;

	public static final int STATUS_0 = 0;

	public static final int STATUS_1 = 1;
}
