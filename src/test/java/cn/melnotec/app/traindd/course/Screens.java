package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.TestHelper;

/** 本目录测试共用：像登录后那样记下会员，按调用方的 initValues 启动界面，等待条件，按文字找视图。 */
class Screens {

	/** 像 LoginActivity 登录成功后那样保存会员 */
	static void login(String userid, String ucode, String mobile) {
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		biz.setUserid(userid);
		biz.setUcode(ucode);
		biz.setMobile(mobile);
	}

	/** 以 initValues（键值成对）启动界面 */
	static <T extends Activity> T start(Class<T> cls, Bundle initValues) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (initValues != null) {
			intent.putExtra("initValues", initValues);
		}
		return TestHelper.settled(Robolectric.buildActivity(cls, intent).setup().get());
	}

	/** 启动 from 刚要启动的界面（按它的 Intent） */
	static Activity startNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", next != null);
		return TestHelper.settled(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
	}

	static Bundle bundle(String... keyValues) {
		Bundle b = new Bundle();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			b.putString(keyValues[i], keyValues[i + 1]);
		}
		return b;
	}

	/** 列表的数据行数（不算 PullToRefresh 的头和尾） */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 界面里的各个列表（按视图树的先后） */
	static List<ListView> listViews(View root) {
		List<ListView> found = new ArrayList<ListView>();
		if (root instanceof ListView) {
			found.add((ListView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(listViews(((ViewGroup) root).getChildAt(i)));
			}
		}
		return found;
	}

	/** 等到某个列表有 n 行数据，返回它 */
	static ListView awaitList(final View root, final int n) throws Exception {
		final ListView[] hit = new ListView[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (ListView lv : listViews(root)) {
					if (rows(lv) == n) {
						hit[0] = lv;
						return true;
					}
				}
				return false;
			}
		});
		return hit[0];
	}

	static void await(Callable<Boolean> condition) throws Exception {
		assertTrue("condition not reached", TestHelper.waitFor(condition, 5000));
	}

	/** 等到视图的文字为 text */
	static void awaitText(final TextView view, final String text) throws Exception {
		assertTrue("text " + text + " not shown, was " + view.getText(), TestHelper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		}, 5000));
	}

	/** 界面里文字为 text 的第一个视图（含 ActionSheet 之类加在窗口上的视图），没有时为 null */
	static View withText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	static void click(Activity activity, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		View v = withText(activity, text);
		assertTrue("no view with text " + text, v != null);
		v.performClick();
	}
}
