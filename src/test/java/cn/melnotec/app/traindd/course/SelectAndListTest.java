/*
 * Covers the city, county and category pickers, the class list and course comments. The seed holds
 * versions, a city with one district, two category levels, one course with its classes, and a
 * member. Picker tests use Host, which opens an Intent and runs until a condition holds or a given
 * activity appears, within a timeout in milliseconds; those screens load asynchronously and launch
 * the next picker. The class and comment tests use TestHelper.start.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.Host;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClassifyListActivity;
import cn.melnotec.app.traindd.activity.CommentListActivity;
import cn.melnotec.app.traindd.activity.SecondaryMixListActiviy;
import cn.melnotec.app.traindd.activity.SelectCategoryActivity;
import cn.melnotec.app.traindd.activity.SelectCityActivity;
import cn.melnotec.app.traindd.activity.SelectCountyActivity;

/** 选城市、区县、分类（本地没有时由下载服务取来），课程的全部班级，课程的评论。 */
@RunWith(RobolectricTestRunner.class)
public class SelectAndListTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"nickname\":\"乐乐妈\"}],"
				+ "\"versions\":[{\"type\":\"0\",\"versioncode\":\"3\"},{\"type\":\"1\",\"versioncode\":\"3\"}],"
				+ "\"cities\":[{\"code\":\"110100\",\"name\":\"北京市\",\"pcode\":\"0\",\"type\":\"1\",\"pinyin\":\"beijing\",\"ishot\":\"1\"},"
				+ "{\"code\":\"110105\",\"name\":\"朝阳区\",\"pcode\":\"110100\",\"type\":\"2\",\"pinyin\":\"chaoyang\"}],"
				+ "\"categories\":[{\"code\":\"10\",\"name\":\"艺术\",\"pcode\":\"0\",\"type\":\"1\"},{\"code\":\"1001\",\"name\":\"钢琴\",\"pcode\":\"10\",\"type\":\"2\"}],"
				+ "\"courses\":[{\"id\":\"3\",\"type\":\"0\",\"name\":\"少儿钢琴\",\"audit\":\"2\",\"reviews\":\"0\"}],"
				+ "\"courseclasses\":[{\"courseid\":\"3\",\"name\":\"周末班\",\"price\":\"200\"},{\"courseid\":\"3\",\"name\":\"暑期班\"},"
				+ "{\"courseid\":\"4\",\"name\":\"别的课\"}]}");
	}

	@Test
	public void cityThenCountyIsBroadcastToTheClubForm() throws Exception {
		Host host = new Host();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class);
		Bundle b = new Bundle();
		// With frompage 1 in initValues, a city pick goes on to the county picker, and the result
		// is sent as a broadcast.
		b.putInt("frompage", 1);
		intent.putExtra("initValues", b);
		final Activity city = host.open(intent);
		final ListView cities = (ListView) city.findViewById(R.id.lv_select_city);
		// The cities load asynchronously; wait up to 5000 ms for the adapter to reach two entries.
		assertTrue(host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cities.getAdapter().getCount() == 2;
			}
		}, 5000));
		// Position 1 is the entry whose code 110100 appears as cityCode in the assertions below.
		cities.performItemClick(null, 1, 1);
		SelectCountyActivity county = host.runUntil(SelectCountyActivity.class, 2000);
		((ListView) county.findViewById(R.id.lv_select_county)).performItemClick(null, 0, 0);
		// Other broadcasts may have been sent earlier, so only the last one is checked.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("cn.melnotec.traindd.select.county", last.getAction());
		// "key" carries the county code 110105 and "cityCode" its parent city.
		assertEquals("110105", last.getStringExtra("key"));
		assertEquals("110100", last.getStringExtra("cityCode"));
	}

	@Test
	public void cityPickedFromTheHomePageBecomesTheCurrentCity() throws Exception {
		Host host = new Host();
		// Without initValues, picking a city stores it as the current city and closes the picker.
		Activity city = host.open(new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class));
		final ListView cities = (ListView) city.findViewById(R.id.lv_select_city);
		assertTrue(host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cities.getAdapter().getCount() == 2;
			}
		}, 5000));
		cities.performItemClick(null, 1, 1);
		assertTrue(city.isFinishing());
		// The pick is read back through StatusRecordBiz, where the map and home screens look for
		// the current city.
		assertEquals("110100", new StatusRecordBiz(RuntimeEnvironment.getApplication()).getCitycode());
	}

	@Test
	public void secondLevelCategoryOpensItsCourseList() throws Exception {
		Host host = new Host();
		Activity select = host.open(new Intent(RuntimeEnvironment.getApplication(), SelectCategoryActivity.class));
		final ListView groups = (ListView) select.findViewById(R.id.lv_select_category);
		assertTrue(host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return groups.getAdapter().getCount() == 1;
			}
		}, 5000));
		// Second-level categories sit in a GridView inside each group row. The row view is built
		// from the adapter and its first child, 1001 under 10, is clicked.
		GridView children = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gv_category_gridview);
		children.performItemClick(null, 0, 0);
		// Wait up to 2000 ms for the course list to open.
		SecondaryMixListActiviy list = host.runUntil(SecondaryMixListActiviy.class, 2000);
		Bundle values = list.getIntent().getBundleExtra("initValues");
		// Both category levels reach the list through its initValues bundle.
		assertEquals("10", values.getString("categorypcode"));
		assertEquals("1001", values.getString("categoryccode"));
	}

	@Test
	public void moreClassesListsTheCourseClasses() throws Exception {
		ClassifyListActivity a = TestHelper.start(ClassifyListActivity.class, Screens.bundle("courseid", "3"));
		// Two rows means course 4's class is left out.
		Screens.awaitList(a.getWindow().getDecorView(), 2);
	}

	@Test
	public void courseCommentIsPostedAndCountedButNeedsALogin() throws Exception {
		Bundle b = Screens.bundle("objid", "3", "frompage", "course");
		// commentNum is an int, so it is added after the string pairs.
		b.putInt("commentNum", 0);
		CommentListActivity guest = TestHelper.start(CommentListActivity.class, b);
		((EditText) guest.findViewById(R.id.et_comment_content)).setText("不错");
		guest.findViewById(R.id.btn_comment_send).performClick();
		// A guest's send opens the login screen instead of posting.
		Intent login = shadowOf(guest).getNextStartedActivity();
		assertTrue("login not asked", login != null && login.getComponent().getClassName().endsWith("LoginActivity"));

		Screens.login("7", "u7", null);
		// A new screen is opened with the same bundle after login.
		CommentListActivity a = TestHelper.start(CommentListActivity.class, b);
		final TextView count = (TextView) a.findViewById(R.id.tv_comment_num);
		((EditText) a.findViewById(R.id.et_comment_content)).setText("老师很耐心");
		a.findViewById(R.id.btn_comment_send).performClick();
		// The count label moves from 0 to 1 after the post returns, so it is polled.
		Screens.awaitText(count, "最新评论 (1)");
		Screens.awaitList(a.getWindow().getDecorView(), 1);
		assertEquals(1, Db.count("reviewlevels", "courseid", "3", "ucode", "u7", "content", "老师很耐心"));
		// The course's "reviews" counter goes from "0" in the seed to "1".
		assertEquals("1", Db.find("courses", "3").get("reviews"));
	}
}
