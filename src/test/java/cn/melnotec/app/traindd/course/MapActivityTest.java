/*
 * Checks the map screen's course list for the current city. Twelve courses are seeded in city
 * 110100 and one in 310100, and the current city is set in StatusRecordBiz before MapActivity
 * starts, since the screen loads from that city on start. The first test checks the page label,
 * waits for the asynchronous load to show the next button, and reads the loaded page by
 * reflection. The second test picks a city with no seeded courses and waits for the no-data toast.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.widget.TextView;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.MapActivity;
import cn.melnotec.app.traindd.model.CourseItem;

/** 地图列表：当前城市的课程，每页 10 个，有下一页时显示“下一页”，没有课程时提示。 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Before
	public void setUp() {
		// Each latitude is "39.9" followed by the index, so course 1 gets "39.91" and course 12
		// gets "39.912". This lets the test tell which course came first.
		StringBuilder courses = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			courses.append("{\"type\":\"0\",\"name\":\"课").append(i).append("\",\"audit\":\"2\",\"citycode\":\"110100\",\"lat\":\"39.9")
					.append(i).append("\",\"lng\":\"116.4\"},");
		}
		// The loop leaves a trailing comma, which the extra 310100 course closes off, so the JSON
		// stays valid. That course is in another city and must not be counted.
		TestHelper.seed("{\"courses\":[" + courses + "{\"type\":\"0\",\"name\":\"上海的课\",\"audit\":\"2\",\"citycode\":\"310100\"}]}");
	}

	@Test
	public void loadsTheFirstPageOfTheCitysCoursesWithTheirPlaces() throws Exception {
		// 定位或选城市之后记下的当前城市
		new StatusRecordBiz(RuntimeEnvironment.getApplication()).setCityCode("110100");
		final MapActivity map = TestHelper.start(MapActivity.class, null);
		// Twelve matching courses at ten per page label the first page 1-10. The label is read
		// right after start, without waiting.
		assertEquals("第1-10个", ((TextView) map.findViewById(R.id.tv_count)).getText().toString());
		// The next button shows only after the asynchronous load, so poll for it; twelve courses
		// leave two for a second page.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.tv_next).getVisibility() == View.VISIBLE;
			}
		});
		// The first page has no previous page.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.tv_previous).getVisibility());
		// The private "courses" field holds only the loaded page, so its size is 10 even though
		// twelve courses match.
		List<CourseItem> courses = ReflectionHelpers.getField(map, "courses");
		assertEquals(10, courses.size());
		assertEquals("课1", courses.get(0).getName());
		assertEquals("39.91", courses.get(0).getLat());
		assertEquals("116.4", courses.get(0).getLng());
	}

	@Test
	public void aCityWithoutCoursesSaysSo() throws Exception {
		// No seeded course has this city code.
		new StatusRecordBiz(RuntimeEnvironment.getApplication()).setCityCode("440100");
		final MapActivity map = TestHelper.start(MapActivity.class, null);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return map.getString(R.string.map_no_data).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With no data there is no next page, so the button stays hidden.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.tv_next).getVisibility());
	}
}
