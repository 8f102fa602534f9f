/*
 * Passes search-history keys straight through to one SearchKeyDao built from the caller's Context,
 * with no filtering, caching or checks of its own; results and errors come from the DAO.
 */
package cn.melnotec.app.bll;

import android.content.Context;

import cn.melnotec.app.dao.SearchKeyDao;

import java.util.List;

public class SearchKeyBiz {

	private SearchKeyDao dao;

	public SearchKeyBiz(Context context) {
		dao = new SearchKeyDao(context);
	}
	
	/**
	 * 获取所有的搜索记录
	 * @return
	 */
	public List<String> getAllKeys(){
		return dao.getAllKeys();
	}
	
	/**
	 * 添加所有的搜索记录
	 */
	public void addKeys(List<String> keys){
		dao.addKeys(keys);
	}
	
	/**
	 * 添加搜索记录
	 */
	public void addKey(String key){
		dao.addKey(key);
	}
	
	/**
	 * 根据关键字删除记录
	 */
	public void deleteByKey(String key){
		dao.deleteByKey(key);
	}
	
	/**
	 * 删除记录
	 */
	public void deleteKeys(){
		dao.deleteKeys();
	}
}
