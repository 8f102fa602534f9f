/*
 * Drives the filter and sort bar on the club list. A two-level category popup narrows the
 * all-clubs list to one second-level category, and a sort popup reorders the list by member count.
 * setUp writes the categories to local storage through CommonDao, while the clubs come from the
 * seeded backend. Each popup is reached through the latest popup window recorded by the
 * application shadow. List changes are polled because reloads finish later.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.melnotec.app.dao.CommonDao;
import cn.melnotec.app.entiy.Category;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubListActivity;

/** 提升团列表的筛选栏：选二级分类后只列这一类的团，按成员最多排序 */
@RunWith(RobolectricTestRunner.class)
public class ClubOrderFragmentTest {

	@Before
	public void setUp() {
		// Club 1 is pinned and in category 102. Club 2 is unpinned, in category 101, and has the
		// only membership row. Pinning and member count therefore give opposite orders, which the
		// test uses to tell the two sorts apart.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"categorypcode\":\"10\",\"categoryccode\":\"102\",\"istop\":\"1\"},"
				+ "{\"id\":\"2\",\"name\":\"感统训练团\",\"cucode\":\"u2\",\"categorypcode\":\"10\",\"categoryccode\":\"101\",\"istop\":\"0\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"2\",\"ucode\":\"u1\"}]}");
		// 下载服务存入本地的分类
		List<Category> categories = new ArrayList<Category>();
		// One first-level category, code 10 with an empty parent, and two children whose pcode is
		// 10; the last argument is the level string.
		categories.add(category("早教", "", "10", "1"));
		categories.add(category("感统", "10", "101", "2"));
		categories.add(category("阅读", "10", "102", "2"));
		new CommonDao(RuntimeEnvironment.getApplication()).addAllCategorys(categories);
	}

	@Test
	public void aSecondLevelCategoryAndASortNarrowAndReorderTheList() throws Exception {
		ClubListActivity activity = TestHelper.start(ClubListActivity.class, null);
		final ListView all = Clubs.lists(activity).get(0);
		// The list is awaited first, so both the category filter and the sort act on loaded data.
		assertTrue(TestHelper.listShows(all, "感统训练团"));
		// 智能排序：置顶的在前
		assertEquals(0, Clubs.rowOf(all, "亲子阅读团"));

		// 分类：早教 → 感统
		activity.findViewById(R.id.rl_clublist_select_filtrate).performClick();
		// The popup opened by the filter click is read from the last recorded popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView first = (ListView) popup.findViewById(R.id.lv_select_psort);
		// Position 1 of the first list picks the parent code 10. The second list then starts with
		// an "all of this parent" entry, so position 1 there is the first child, 101.
		first.performItemClick(null, 1, 1);
		ListView second = (ListView) popup.findViewById(R.id.lv_select_csort);
		assertEquals("全部早教", ((CommonSelect) second.getAdapter().getItem(0)).getValue());
		// Picking the child puts its name on the filter label and reloads the list without club 1.
		second.performItemClick(null, 1, 1);
		assertEquals("感统", ((TextView) activity.findViewById(R.id.tv_clublist_select_filtrate)).getText().toString());
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return !TestHelper.listText(all).contains("亲子阅读团");
			}
		}));
		assertTrue(TestHelper.listText(all).contains("感统训练团"));

		// 回到全部分类，再按成员最多排序：有成员的团在前
		activity.findViewById(R.id.rl_clublist_select_filtrate).performClick();
		// Position 0 in both lists brings back all categories, so club 1 must reappear before the
		// sort is changed.
		first.performItemClick(null, 0, 0);
		second.performItemClick(null, 0, 0);
		assertTrue(TestHelper.listShows(all, "亲子阅读团"));
		// The sort popup is a separate window, so its list is fetched from the newest popup.
		activity.findViewById(R.id.rl_clublist_select_sort).performClick();
		ListView sort = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_select_sort);
		// Position 3 is the member-count sort, as the label assertion that follows confirms.
		sort.performItemClick(null, 3, 3);
		assertEquals("成员最多", ((TextView) activity.findViewById(R.id.tv_clublist_select_sort)).getText().toString());
		// Club 2, with one member against none, must move to row 0 while club 1 stays in the list.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return Clubs.rowOf(all, "感统训练团") == 0;
			}
		}));
		assertFalse(Clubs.rowOf(all, "亲子阅读团") == -1);
	}

	private static Category category(String name, String pcode, String code, String type) {
		// The sort value is fixed at "1" for every category, and pcode links a child to its
		// parent's code.
		Category c = new Category();
		c.setSort("1");
		c.setName(name);
		c.setPcode(pcode);
		c.setCode(code);
		c.setType(type);
		return c;
	}
}
