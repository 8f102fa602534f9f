/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 帐号、设置与个人中心各界面（登录、注册、我的…）调用的路径，在 register() 里用 BackendServer.register 登记（任何前缀）。
 */
package backend;

public class AccountScreensEndpoints {
	static void register() {
	}
}
