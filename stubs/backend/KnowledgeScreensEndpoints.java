/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 涨知识（题库、答题、试卷）与 PK 各界面调用的路径，在 register() 里用 BackendServer.register 登记（任何前缀）。
 */
package backend;

public class KnowledgeScreensEndpoints {
	static void register() {
	}
}
