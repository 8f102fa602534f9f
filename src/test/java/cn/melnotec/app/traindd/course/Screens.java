/*
 * Static helpers shared by the course tests. They wrap TestHelper.until in assertions so a
 * condition that is never reached fails the test with a message. They also find lists by data-row
 * count and views by exact visible text. startNext relies on getNextStartedActivity, which
 * consumes the recorded Intent.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.TestHelper;

/** 本目录测试共用：像登录后那样记下会员（含手机号），启动下一页，等待条件，按文字找视图（启动界面见 TestHelper）。 */
class Screens {

	/** 像 LoginActivity 登录成功后那样保存会员 */
	static void login(String userid, String ucode, String mobile) {
		// TestHelper.loggedIn saves only the member ids, so the mobile number is stored here
		// through StatusRecordBiz. A null mobile is passed on unchanged.
		TestHelper.loggedIn(userid, ucode);
		new StatusRecordBiz(RuntimeEnvironment.getApplication()).setMobile(mobile);
	}

	/** 启动 from 刚要启动的界面（按它的 Intent） */
	static Activity startNext(Activity from) throws Exception {
		// This consumes the recorded Intent, so a second call for the same launch fails the
		// assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", next != null);
		return TestHelper.follow(next);
	}

	static Bundle bundle(String... keyValues) {
		Bundle b = new Bundle();
		// Arguments are read as key, value pairs; a trailing unpaired key is dropped, e.g.
		// ("a","1","b") yields only a=1.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			b.putString(keyValues[i], keyValues[i + 1]);
		}
		return b;
	}

	/** 列表的数据行数（不算 PullToRefresh 的头和尾） */
	static int rows(ListView lv) {
		// The adapter count includes header and footer views, so they are subtracted. A list with
		// no adapter yet counts 0 instead of throwing, which lets polling start before loading.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 等到某个列表有 n 行数据，返回它 */
	static ListView awaitList(final View root, final int n) throws Exception {
		// A one-element array lets the anonymous Callable hand back the matched list, because
		// captured locals must be final.
		final ListView[] hit = new ListView[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (ListView lv : TestHelper.lists(root)) {
					// The first list whose data rows equal n exactly is taken; two lists with the
					// same count cannot be told apart.
					if (rows(lv) == n) {
						hit[0] = lv;
						return true;
					}
				}
				return false;
			}
		});
		// Not null here, because await fails the test if no list ever matched.
		return hit[0];
	}

	static void await(Callable<Boolean> condition) throws Exception {
		assertTrue("condition not reached", TestHelper.until(condition));
	}

	/** 等到视图的文字为 text */
	static void awaitText(final TextView view, final String text) throws Exception {
		assertTrue("text " + text + " not shown, was " + view.getText(), TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		}));
	}

	/** 界面里文字为 text 的第一个视图（含 ActionSheet 之类加在窗口上的视图），没有时为 null */
	static View withText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText also collects views whose text only contains the search text, so the
		// loop below keeps the first view whose whole text equals it.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	static void click(Activity activity, String text) {
		// Pending main-looper tasks run first, so views posted to the window, such as sheets,
		// exist before the search.
		shadowOf(Looper.getMainLooper()).idle();
		View v = withText(activity, text);
		assertTrue("no view with text " + text, v != null);
		v.performClick();
	}
}
