/*
 * Exercises SearchKeyBiz against a Robolectric application: keys added singly or in a batch are
 * kept once each and listed newest first, and both single and full deletion are checked.
 */
package cn.melnotec.app.dao;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melnotec.app.bll.SearchKeyBiz;

/** 搜索页的最近搜索记录：保存、去重、最新的在前、删除。 */
@RunWith(RobolectricTestRunner.class)
public class SearchKeyDaoTest {

	@Test
	public void keysAreStoredOnceAndListedNewestFirst() {
		SearchKeyBiz biz = new SearchKeyBiz(RuntimeEnvironment.getApplication());
		biz.addKey("早教");
		biz.addKeys(Arrays.asList("亲子", "早教", "绘本", "绘本"));
		// 早教 was already stored, so its repeat in the batch neither duplicates it nor moves it
		// forward; the doubled 绘本 is stored once and, as the newest key, comes first.
		assertEquals(Arrays.asList("绘本", "亲子", "早教"), biz.getAllKeys());

		biz.deleteByKey("亲子");
		assertEquals(Arrays.asList("绘本", "早教"), biz.getAllKeys());

		// 清空后自增序号归零，新记录仍按最新在前排列
		biz.deleteKeys();
		biz.addKey("游泳");
		biz.addKey("钢琴");
		assertEquals(Arrays.asList("钢琴", "游泳"), biz.getAllKeys());
	}
}
