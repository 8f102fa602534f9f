package cn.melnotec.app.traindd;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;
import backend.BackendServer;
import backend.Db;

/**
 * 测试共用：启动后台替身（stubs/backend），给它种子数据，等待 HTTP 回调
 */
public class TestHelper {

	/**
	 * 启动后台替身（每个 JVM 一次）并设置 traindd.server；须在应用的类读取它之前调用（例如测试类的 @Before 开头）
	 */
	public static String startServer() {
		return BackendServer.start();
	}

	/**
	 * 清空后台数据（重新载入 traindd.seed 指定的种子文件，若有），再载入这个种子：{"表名":[{行},...]}
	 */
	public static void seed(String json) {
		startServer();
		BackendServer.reset();
		Db.seed(json);
	}

	/**
	 * 反复空转主线程的 Looper，直到条件成立或超时；返回条件是否成立。
	 * 等待按循环次数计：Robolectric 下 System.nanoTime 可能是停住的假时钟。
	 */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		for (long waited = 0; ; waited += 10) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				settle();
				return true;
			}
			if (waited >= timeoutMs) {
				return false;
			}
			Thread.sleep(10);
		}
	}

	/**
	 * 像耐心的用户一样等页面把已发出的请求都收完：没有 HttpUtils 工作线程、主线程也空闲了才返回（最多约 3 秒）。
	 * 页面加载时并发的几个请求先后不定，测试在它们都回来之后再操作，结果才确定。
	 */
	public static void settle() {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!requestRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 界面启动后等它的载入请求都回来再交给测试（像用户等页面载入完再操作） */
	public static <T> T settled(T screen) {
		settle();
		return screen;
	}

	private static boolean requestRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("HttpUtils".equals(t.getName()) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
