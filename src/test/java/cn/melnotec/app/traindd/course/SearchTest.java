/*
 * Drives SearchActivity end to end. The seed has customs, courses, privileges, clubs and raiders
 * in which exactly one visible item of each kind contains "钢琴". Each test sets the search type
 * from the bundle or the popup, enters the key and clicks search. It then follows the launched
 * result screen and waits for one row under fl_course_list.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import cn.melnotec.app.bll.SearchKeyBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.SearchActivity;
import cn.melnotec.app.traindd.activity.SearchClubResultActivity;
import cn.melnotec.app.traindd.activity.SearchCusomResultActivity;
import cn.melnotec.app.traindd.activity.SearchExperienceResultActivity;
import cn.melnotec.app.traindd.activity.SearchMixListResultActivity;
import cn.melnotec.app.traindd.activity.SearchNewExperienceCampResultActivity;

/** 搜索：按调用方给的类型（或弹出的类型列表）进入各结果页，结果页只列出名字含关键字的内容。 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		// "钢琴未审核" also contains the key but carries a different audit value. The one-row result
		// for course searches shows that it is left out.
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"nickname\":\"乐乐妈\"}],"
				+ "\"customs\":[{\"ucode\":\"u7\",\"content\":\"找钢琴老师\",\"mobile\":\"1\"},{\"ucode\":\"u7\",\"content\":\"求游泳私教\",\"mobile\":\"1\"}],"
				+ "\"courses\":[{\"type\":\"0\",\"name\":\"少儿钢琴\",\"audit\":\"2\"},{\"type\":\"0\",\"name\":\"游泳\",\"audit\":\"2\"},"
				+ "{\"type\":\"0\",\"name\":\"钢琴未审核\",\"audit\":\"1\"}],"
				+ "\"privileges\":[{\"name\":\"钢琴体验营\"},{\"name\":\"足球体验营\"}],"
				+ "\"clubs\":[{\"name\":\"钢琴爱好团\"},{\"name\":\"足球团\"}],"
				+ "\"raiders\":[{\"title\":\"钢琴入门\",\"pubtype\":\"0\"},{\"title\":\"足球入门\",\"pubtype\":\"0\"}]}");
		// These searches need a logged-in member but no phone, so the mobile is null.
		Screens.login("7", "u7", null);
	}

	/** 在搜索页输入 key 点搜索，返回启动的结果页 */
	private static Activity search(SearchActivity a, String key) throws Exception {
		((EditText) a.findViewById(R.id.et_search_content)).setText(key);
		// startNext fails the test if the click launched nothing.
		a.findViewById(R.id.iv_search_search).performClick();
		return Screens.startNext(a);
	}

	private static void assertRows(Activity result, int n) throws Exception {
		// Only lists under fl_course_list are searched, so other lists on a result screen do not
		// count.
		Screens.awaitList(result.findViewById(R.id.fl_course_list), n);
	}

	@Test
	public void customSearchFromTheCustomScreenListsMatchesAndKeepsTheKey() throws Exception {
		Bundle b = new Bundle();
		b.putInt("type", 5);
		SearchActivity a = TestHelper.start(SearchActivity.class, b);
		// With an empty field the click only shows a toast and launches no screen.
		a.findViewById(R.id.iv_search_search).performClick();
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

		Activity result = search(a, "钢琴");
		assertEquals(SearchCusomResultActivity.class, result.getClass());
		assertRows(result, 1);
		// The searched key is stored in SearchKeyBiz's history. Only one search ran, so it is the
		// entry at index 0.
		assertEquals("钢琴", new SearchKeyBiz(RuntimeEnvironment.getApplication()).getAllKeys().get(0));
	}

	@Test
	public void typeChosenFromThePopupPicksTheClubResults() throws Exception {
		SearchActivity a = TestHelper.start(SearchActivity.class, null);
		a.findViewById(R.id.tv_search_select).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_select_sort);
		// The type list is reached through the application's latest popup window, and position 2
		// selects club results.
		types.performItemClick(null, 2, 2);
		Activity result = search(a, "钢琴");
		assertEquals(SearchClubResultActivity.class, result.getClass());
		assertRows(result, 1);
	}

	@Test
	public void courseCampAndTopicSearchesListOnlyMatches() throws Exception {
		// The array is indexed by type. Index 2 is null because the loop never uses type 2.
		Class<?>[] screens = { SearchNewExperienceCampResultActivity.class, SearchMixListResultActivity.class, null,
				SearchExperienceResultActivity.class };
		for (int type : new int[] { 0, 1, 3 }) {
			Bundle b = new Bundle();
			b.putInt("type", type);
			// Each type gets a fresh SearchActivity, so no type or key carries over from the
			// previous loop.
			Activity result = search(TestHelper.start(SearchActivity.class, b), "钢琴");
			assertEquals(screens[type], result.getClass());
			assertRows(result, 1);
		}
	}
}
