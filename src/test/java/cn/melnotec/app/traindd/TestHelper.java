/*
 * Shared helpers for screen tests that build activities directly rather than through Host: they
 * seed the local backend, start screens, and wait by idling the main looper and polling until
 * background HTTP work ends. Waiting is counted in loop rounds, not clock time. settle is the
 * common end point: start, follow and a successful waitFor all call it, so a test gets a screen
 * only after its first requests have returned. The view helpers walk the view tree depth-first to
 * collect lists and texts or to find a view showing given text.
 */
package cn.melnotec.app.traindd;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.BackendServer;
import backend.Db;
import cn.melnotec.app.bll.StatusRecordBiz;

/**
 * 测试共用：启动后台替身（stubs/backend），给它种子数据，等待 HTTP 回调；登录状态、启动界面、找列表和文字、点击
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
		// Starting the server first lets seeding work even when a test never called startServer
		// itself.
		startServer();
		// reset clears earlier data, so each test begins from its own seed; Db.seed then loads
		// this one.
		BackendServer.reset();
		Db.seed(json);
	}

	/**
	 * 反复空转主线程的 Looper，直到条件成立或超时；返回条件是否成立。
	 * 等待按循环次数计：Robolectric 下 System.nanoTime 可能是停住的假时钟。
	 */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		// The loop header has no end test: the condition is checked after each idle, so it is
		// always tried at least once. waited grows by 10 per round after a 10 ms sleep, so
		// timeoutMs 5000 gives 501 checks before false is returned.
		for (long waited = 0; ; waited += 10) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				// On success it also waits for outstanding requests, so callers do not act while a
				// response is still coming.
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
		// 300 rounds of 10 ms sleep cap this at roughly 3 seconds of real time. When the cap is
		// reached it returns without failing.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// It idles first, then needs both no live HttpUtils thread and an empty queue. A
			// callback posted just as the thread ends leaves the queue non-idle, so the loop goes
			// round again.
			if (!requestRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Interruption is turned into an unchecked exception, so settle needs no throws
				// clause.
				throw new IllegalStateException(e);
			}
		}
	}

	/** 界面启动后等它的载入请求都回来再交给测试（像用户等页面载入完再操作） */
	public static <T> T settled(T screen) {
		settle();
		return screen;
	}

	/** 等待条件，最多 5 秒 */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		return waitFor(condition, 5000);
	}

	/** 像登录成功后那样记下会员（LoginActivity 保存 userid、ucode） */
	public static void loggedIn(String userid, String ucode) {
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		biz.setUserid(userid);
		biz.setUcode(ucode);
	}

	/** 以 initValues（enterPage 的方式）启动界面 */
	public static <T extends Activity> T start(Class<T> type, Bundle initValues) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (initValues != null) {
			// Screens read their start values from a Bundle extra named "initValues"; with null,
			// no extra is added.
			intent.putExtra("initValues", initValues);
		}
		// setup takes the activity through create, start and resume, then settle waits for its
		// load requests.
		return settled(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** 用界面启动下一页时的 intent 启动它 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent started) throws Exception {
		// The class comes from the started intent's component, so the intent must be explicit.
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		return settled(Robolectric.buildActivity(type, started).setup().get());
	}

	/** 等到最近的提示是这段文字 */
	public static boolean toast(final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast with this text no longer
				// counts once another has followed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** 视图下所有的列表，按视图树的次序 */
	public static List<ListView> lists(View root) {
		List<ListView> found = new ArrayList<ListView>();
		collect(root, found);
		return found;
	}

	private static void collect(View view, List<ListView> found) {
		// A ListView is added without descending into it, so lists nested inside a list are not
		// collected.
		if (view instanceof ListView) {
			found.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** 列表各行（由适配器画出）上看得见的文字，以 | 分隔 */
	public static String listText(ListView list) {
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh by the adapter with no convert view, so rows not scrolled
			// into view count too. For example, rows "A" and "B" give "A|B|".
			texts(adapter.getView(i, null, list), text);
		}
		return text.toString();
	}

	/** 视图上所有看得见的文字，以 | 分隔 */
	public static String text(View view) {
		StringBuilder text = new StringBuilder();
		texts(view, text);
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		// Only the view's own visibility is checked; recursion stops at a hidden parent, so its
		// children are skipped with it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Every visible TextView adds its text and a bar, even when the text is empty.
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** 等到视图上出现这段文字 */
	public static boolean shows(final View view, final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return text(view).contains(text);
			}
		});
	}

	/** 等到列表上出现这段文字 */
	public static boolean listShows(final ListView list, final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return listText(list).contains(text);
			}
		});
	}

	/** 点界面上显示着这段文字的控件（按钮、选项框的一项等） */
	public static void clickText(Activity activity, String text) {
		// Idles first so pending posted work lands before the search.
		shadowOf(Looper.getMainLooper()).idle();
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// Needs an exact match via contentEquals, not a substring. The first match in depth-first
		// order wins.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 点列表的第 row 行（行号不含列表头） */
	public static void clickRow(ListView list, int row) {
		// For example, with one header view, row 0 is adapter position 1. The same value is passed
		// as both position and id.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static boolean requestRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Finds requests in flight by thread name, so it sees only threads named "HttpUtils".
			if ("HttpUtils".equals(t.getName()) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
