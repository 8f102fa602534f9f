/*
 * Stand-in for Baidu Map's SearchResult: the error state of a search answer.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	/** 检索结果状态 */
	public static enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
