/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * coupons/... 路径：各界面的路径在 register() 里用 BackendServer.register 登记。
 */
package backend;

public class CouponEndpoints {
	static void register() {
	}
}
