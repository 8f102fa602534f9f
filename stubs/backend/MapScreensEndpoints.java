/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 假期选课、妈妈必选与地图各界面调用的路径，在 register() 里用 BackendServer.register 登记。
 * 地图列表用 CourseScreensEndpoints 的 courses/findSearchNewCourseList.do，简介用 ActEndpoints 的
 * acts/findHolidayActList.do（holidayacts 表，opttype 12 假期选课、13 妈妈必选）。
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MapScreensEndpoints {

	static void register() {
		// 推荐的活动与课程（运营方在 holidayacts 表里列出，objid 为 courses 的 id）：请求的 opttype（行的 listtype）1 假期选课、0 妈妈必选；
		// 按列出的次序，只有可见的；分页。每行是 courses 的行
		BackendServer.register("acts/findRecommendActList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> pick : Db.select(ActEndpoints.HOLIDAYACTS, "listtype", r.param("opttype", ""))) {
					Map<String, Object> course = Db.find(CourseScreensEndpoints.COURSES, pick.get("objid"));
					if (course != null && CourseScreensEndpoints.visible(Arrays.asList(course)).size() > 0) {
						rows.add(course);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});
	}
}
