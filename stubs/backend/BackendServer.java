/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 在 127.0.0.1 的空闲端口上启动一个 HTTP 服务器（每个 JVM/类加载器一个，只启动一次），把系统属性
 * traindd.server 设为它的地址（RequestConstant.baseUrl 由此而来）。按路径分派到各区域登记的
 * Endpoint，应答 JSON；不认识的路径应答 404。/uploads/... 返回上传的文件。
 * 启动时若设置了系统属性 traindd.seed，就载入该种子文件。
 */
package backend;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	public static final String SERVER_PROPERTY = "traindd.server";
	public static final String SEED_PROPERTY = "traindd.seed";

	private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private static volatile String baseUrl;

	/**
	 * 启动服务器（已启动时不再启动），设置系统属性 traindd.server，返回 http://127.0.0.1:端口/
	 */
	public static synchronized String start() {
		if (baseUrl == null) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) {
						serve(exchange);
					}
				});
				server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(runnable, "backend-stand-in");
						thread.setDaemon(true);
						return thread;
					}
				}));
				registerAll();
				baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
				reset();
				// 在守护线程里启动：服务器的分派线程继承它，不会让 JVM 在结束时停不下来
				final HttpServer starting = server;
				Thread starter = new Thread(new Runnable() {
					@Override
					public void run() {
						starting.start();
					}
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
		}
		// 每次都设置：另一个类加载器（Robolectric 的另一个沙箱）里的服务器可能改过它
		System.setProperty(SERVER_PROPERTY, baseUrl);
		return baseUrl;
	}

	/** 服务器地址（未启动时为 null） */
	public static String baseUrl() {
		return baseUrl;
	}

	/** 清空所有数据，再载入 traindd.seed 指定的种子文件（若有） */
	public static void reset() {
		synchronized (Db.class) {
			Db.reset();
			String seed = System.getProperty(SEED_PROPERTY);
			if (seed != null && seed.length() > 0) {
				try {
					Db.seedFile(seed);
				} catch (Exception e) {
					throw new IllegalStateException("cannot read seed " + seed, e);
				}
			}
		}
	}

	/** 登记一个路径（不带开头的 "/"，例如 "members/memberLogin.do"） */
	public static void register(String path, Endpoint endpoint) {
		// 同一路径登记两次时保留先登记的那个
		if (endpoints.containsKey(path)) {
			System.err.println("backend: " + path + " is registered twice; the first one is kept");
			return;
		}
		endpoints.put(path, endpoint);
	}

	/** 各区域的路径 */
	private static void registerAll() {
		MemberEndpoints.register();
		CommonEndpoints.register();
		ClubEndpoints.register();
		ClubPkEndpoints.register();
		ActEndpoints.register();
		CourseEndpoints.register();
		CouponEndpoints.register();
		CustomEndpoints.register();
		GrowEndpoints.register();
		RaiderEndpoints.register();
		TeacherEndpoints.register();
		QuestionAnswerEndpoints.register();
		RisezsEndpoints.register();
		AccountScreensEndpoints.register();
		ClubScreensEndpoints.register();
		KnowledgeScreensEndpoints.register();
		CourseScreensEndpoints.register();
		TopicScreensEndpoints.register();
		MapScreensEndpoints.register();
	}

	/**
	 * 请求带的 sign 是否与它的 timestamp 相符
	 */
	static boolean signMatches(Request r) {
		return Sign.matches(r.param("timestamp"), r.param("sign"));
	}

	private static void serve(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.startsWith("uploads/")) {
				String[] parts = path.split("/");
				Upload upload = Db.upload(parts.length > 1 ? parts[1] : "");
				if (upload == null) {
					send(exchange, 404, "text/plain; charset=UTF-8", ("no upload: " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, upload.contentType, upload.bytes);
				}
				return;
			}
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", ("no endpoint: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request r = Request.read(exchange, path);
			String json;
			synchronized (Db.class) {
				Object reply = signMatches(r) ? endpoint.handle(r) : Reply.fail("sign");
				json = new Gson().toJson(reply);
			}
			send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
				// 连接已断开
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
