/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * acts/... 路径：各界面的路径在 register() 里用 BackendServer.register 登记。
 */
package backend;

public class ActEndpoints {
	/**
	 * 专题活动（运营方的内容，来自种子）：opttype（17 首页推荐的线下体验课……）、objid、icon、clubsid、
	 * categorynames、categoryccode、content、content_desc 等
	 */
	public static final String HOLIDAYACTS = "holidayacts";

	static void register() {
		// 专题活动列表：按 opttype，种子中的次序，分页
		BackendServer.register("acts/findHolidayActList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.list(HOLIDAYACTS, r, "opttype"));
			}
		});
	}
}
