/*
 * Passes every call straight to one SearchKeyDao and keeps no other state, so duplicates, ordering
 * and failure handling all come from that class.
 */
package cn.melnotec.app.dao;

import android.content.Context;

import java.util.List;

/**
 * 搜索历史记录。与SearchKeyDao共用search_key表（最近搜索的关键字），
 * 每个关键字只保存一次，按保存的先后倒序返回。
 */
public class SearchHistoryDao {
	private SearchKeyDao keyDao;

	public SearchHistoryDao(Context context) {
		keyDao = new SearchKeyDao(context);
	}

	/**
	 * 保存一个搜索关键字，已保存过的不再重复保存
	 */
	public void save(String key) {
		keyDao.addKey(key);
	}

	/**
	 * 查询全部搜索历史，最近保存的在前；读取失败时返回null
	 */
	public List<String> queryHistory() {
		return keyDao.getAllKeys();
	}

	/**
	 * 同queryHistory
	 */
	public List<String> findAll() {
		// Alias of queryHistory; both return the same result.
		return queryHistory();
	}

	/**
	 * 清空搜索历史
	 */
	public void deleteAll() {
		keyDao.deleteKeys();
	}
}
