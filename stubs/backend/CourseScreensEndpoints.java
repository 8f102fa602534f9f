/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 课程、活动、商家、体验营、定制与搜索各界面调用的路径，在 register() 里用 BackendServer.register 登记（任何前缀）。
 */
package backend;

public class CourseScreensEndpoints {
	static void register() {
	}
}
