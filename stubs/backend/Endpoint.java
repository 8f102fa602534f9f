/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 一个路径的处理者，由各区域的 XxxEndpoints.register() 用 BackendServer.register(path, endpoint) 登记。
 */
package backend;

public interface Endpoint {
	/**
	 * 处理一个请求（在 Db 的锁内执行），返回整个应答（通常是 Reply.ok/fail 的结果），由服务器转成 JSON
	 */
	Object handle(Request r) throws Exception;
}
