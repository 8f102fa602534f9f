/*
 * Holds the helpers shared by the main-screen tab tests. open starts MainActivity as the app does,
 * and loggedIn stores a member. click performs a click and then drains the main looper. started
 * takes the next started intent, and rows and shows read list rows. The state they share is the
 * member stored through TestHelper and StatusRecordBiz, and started() consumes intents one at a
 * time, so calls must follow the order of the clicks.
 */
package cn.melnotec.app.traindd.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.TestHelper;

/** 主界面各标签页的测试共用：按应用的方式打开主界面（initValues 的 flag 选标签）、登录状态、点击、启动的界面 */
class Tabs {

	/** 像应用那样打开主界面，等页面的载入请求都回来 */
	static MainActivity open(int flag) {
		Bundle initValues = new Bundle();
		initValues.putInt("flag", flag);
		// The tab flag is passed inside the initValues bundle, so flag 1 opens the club tab, for
		// example.
		return TestHelper.start(MainActivity.class, initValues);
	}

	/** 像登录成功后那样记下会员（LoginActivity 保存 userid、ucode、ismerchant） */
	static void loggedIn(String ucode, String ismerchant) {
		// userid is always "1", whatever ucode is given.
		TestHelper.loggedIn("1", ucode);
		// ismerchant is "1" for a merchant and "0" otherwise. It is read when a button is clicked.
		new StatusRecordBiz(RuntimeEnvironment.getApplication()).setIsmerchant(ismerchant);
	}

	/** 点击并让主线程处理完 */
	static void click(View view) {
		view.performClick();
		// Draining the looper runs the work the click posted, so the started screen and any toast
		// exist before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 最近启动、尚未取走的界面 */
	static Intent started() {
		// Each call removes the intent it returns, and returns null once none are left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 列表各行（由适配器画出）上的文字，以 | 分隔 */
	static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		// Each row is drawn anew with getView(i, null, list), so the text comes from the adapter
		// even for rows that are off screen. A null adapter gives an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), text);
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		// Only visible TextViews count, and each one is followed by '|'. For example, two rows
		// showing "A" and "B" give "A|B|".
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** 等列表出现这段文字 */
	static boolean shows(final ListView list, final String text) throws Exception {
		// Polls through TestHelper.until until the joined row text contains the wanted text.
		return TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains(text);
			}
		});
	}
}
