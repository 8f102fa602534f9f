/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * acts/... 路径：各界面的路径在 register() 里用 BackendServer.register 登记。
 */
package backend;

public class ActEndpoints {
	/**
	 * 专题活动（运营方的内容，来自种子）：listtype（所在的列表，请求的 opttype：17 首页推荐、12/13 假期说明、
	 * 1/0 假期推荐的课……）、opttype（首页推荐的一行点开去哪里：1 答题、2 VIP 列表、3 有奖答题列表、5 话题列表，
	 * 其余 VIP 详情）、objid、icon、clubsid、categorynames、categoryccode、content、content_desc 等
	 */
	public static final String HOLIDAYACTS = "holidayacts";

	static void register() {
		// 专题活动列表：请求的 opttype 是列表（行的 listtype），种子中的次序，分页
		BackendServer.register("acts/findHolidayActList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(Db.select(HOLIDAYACTS, "listtype", CommonEndpoints.given(r, "opttype")), r));
			}
		});
	}
}
