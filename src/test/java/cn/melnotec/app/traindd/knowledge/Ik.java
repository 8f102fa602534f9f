package cn.melnotec.app.traindd.knowledge;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.TestHelper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 涨知识区域的测试共用：种子、登录状态、按调用方的方式启动界面、等待
 */
class Ik {
	/** 会员 u1（小明妈妈）、u2（豆豆爸爸），二级分类 c1 数学（一级 p1） */
	static final String BASE = "\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\",\"status\":\"1\"},"
			+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"豆豆爸爸\",\"status\":\"1\"}],"
			+ "\"categories\":[{\"code\":\"p1\",\"name\":\"学科\",\"type\":\"1\"},"
			+ "{\"code\":\"c1\",\"name\":\"数学\",\"pcode\":\"p1\",\"type\":\"2\",\"pubdesc\":\"算一算\"}]";

	/** n 道 c1 分类的题（u2 出的），第 i 题标题 "题i"，正确答案 "对i" 排在第 (i % 2) 个 */
	static String questions(int n) {
		StringBuilder sb = new StringBuilder("\"ik_questions\":[");
		for (int i = 1; i <= n; i++) {
			String right = "{\"properties\":{\"id\":\"" + (i * 10 + 1) + "\",\"content\":\"对" + i + "\",\"istrue\":\"1\"}}";
			String wrong = "{\"properties\":{\"id\":\"" + (i * 10 + 2) + "\",\"content\":\"错" + i + "\",\"istrue\":\"0\"}}";
			sb.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"题").append(i)
					.append("\",\"caccode\":\"c1\",\"capcode\":\"p1\",\"canames\":\"数学\",\"createucode\":\"u2\",\"answerlst\":[")
					.append(i % 2 == 0 ? right + "," + wrong : wrong + "," + right).append("]}");
		}
		return sb.append("]").toString();
	}

	static void seed(String... parts) {
		StringBuilder sb = new StringBuilder("{").append(BASE);
		for (String part : parts) {
			sb.append(",").append(part);
		}
		TestHelper.seed(sb.append("}").toString());
	}

	/** 像登录成功后那样记下会员（LoginActivity 保存 userid、ucode） */
	static void loggedIn(String userid, String ucode) {
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		biz.setUserid(userid);
		biz.setUcode(ucode);
	}

	/** 以 initValues（enterPage 的方式）启动界面 */
	static <T extends Activity> T start(Class<T> type, Bundle initValues) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (initValues != null) {
			intent.putExtra("initValues", initValues);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 用界面启动下一页时的 intent 启动它 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent started) throws Exception {
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** 界面启动的下一页（没有时为 null） */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 下拉列表的行（不含下拉刷新加的头尾）；还没有时为 null */
	static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static boolean toast(final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static boolean until(Callable<Boolean> condition) throws Exception {
		return TestHelper.waitFor(condition, 5000);
	}
}
