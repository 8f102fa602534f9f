/*
 * Drives the category course list into the matching detail screen, then into a label's course list
 * and the collect action. setUp seeds three category-10 courses and logs in u7. Courses 1 and 2
 * are under child code 1001, and course 2 has isstar "1". Course 3 is under 1002. Courses 1 and 3
 * carry the same label. The open helper finds a row by course name, clicks it and returns the
 * activity that click started.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.traindd.model.CourseItem;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CourseDetailActivity;
import cn.melnotec.app.traindd.activity.CourseListActivity;
import cn.melnotec.app.traindd.activity.EffectResultActivity;
import cn.melnotec.app.traindd.activity.StarCourseDetailActivity;

/** 分类下的课程列表：进课程详情或明星课程详情，详情的标签列出带这个标签的课程，收藏。 */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

	/**
	 * A JSON fragment spliced into courses 1 and 3, so clicking label 21 on course 1 lists both
	 * courses across child codes.
	 */
	private static final String LABEL = "\"lablelist\":[{\"properties\":{\"id\":\"21\",\"name\":\"专注力\"}}]";

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"nickname\":\"乐乐妈\"}],\"courses\":["
				+ "{\"id\":\"1\",\"type\":\"0\",\"name\":\"少儿钢琴\",\"audit\":\"2\",\"isdel\":\"1\",\"isshow\":\"1\",\"categorypcode\":\"10\",\"categoryccode\":\"1001\"," + LABEL + "},"
				+ "{\"id\":\"2\",\"type\":\"0\",\"name\":\"名师钢琴\",\"isstar\":\"1\",\"audit\":\"2\",\"isdel\":\"1\",\"isshow\":\"1\",\"categorypcode\":\"10\",\"categoryccode\":\"1001\"},"
				+ "{\"id\":\"3\",\"type\":\"0\",\"name\":\"围棋\",\"audit\":\"2\",\"categorypcode\":\"10\",\"categoryccode\":\"1002\"," + LABEL + "}]}");
		Screens.login("7", "u7", null);
	}

	/** 列表中名为 name 的课程，点它，返回打开的界面 */
	private static Activity open(Activity list, String name) throws Exception {
		// Expects 2 rows, because only courses 1 and 2 are under child code 1001.
		ListView lv = Screens.awaitList(list.findViewById(R.id.resultList), 2);
		// The loop starts after the header views, so no header position is cast to CourseItem. If
		// no row matches, the AssertionError names the missing course.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((CourseItem) lv.getAdapter().getItem(i)).getName())) {
				lv.performItemClick(null, i, i);
				return Screens.startNext(list);
			}
		}
		throw new AssertionError("no course " + name);
	}

	@Test
	public void categoryListOpensTheDetailWhoseLabelListsItsCoursesAndCollectionIsStored() throws Exception {
		CourseListActivity list = TestHelper.start(CourseListActivity.class,
				Screens.bundle("categorypcode", "10", "categorypname", "艺术", "categoryccode", "1001", "categorycname", "钢琴"));
		Activity detail = open(list, "少儿钢琴");
		assertEquals(CourseDetailActivity.class, detail.getClass());
		Screens.awaitText((TextView) detail.findViewById(R.id.item_hier_info_TVOrgName), "少儿钢琴");

		// The label opens EffectResultActivity. It must list 2 courses: 1 and 3, the two carrying
		// label 21.
		detail.findViewById(R.id.item_hier_info_TVlabel1).performClick();
		Activity effect = Screens.startNext(detail);
		assertEquals(EffectResultActivity.class, effect.getClass());
		Screens.awaitList(effect.findViewById(R.id.resultList), 2);

		detail.findViewById(R.id.btnCollection).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The collection is stored for u7 against course 1 with objtype "1".
		assertEquals(1, Db.count("collections", "ucode", "u7", "objid", "1", "objtype", "1"));
	}

	@Test
	public void starCourseOpensTheStarDetail() throws Exception {
		// Only the codes are passed, without category names, and the list must still load the 1001
		// courses.
		CourseListActivity list = TestHelper.start(CourseListActivity.class, Screens.bundle("categorypcode", "10", "categoryccode", "1001"));
		Activity detail = open(list, "名师钢琴");
		// isstar "1" on course 2 routes the click to StarCourseDetailActivity instead of
		// CourseDetailActivity.
		assertEquals(StarCourseDetailActivity.class, detail.getClass());
		Screens.awaitText((TextView) detail.findViewById(R.id.text_coursename), "名师钢琴");
	}
}
