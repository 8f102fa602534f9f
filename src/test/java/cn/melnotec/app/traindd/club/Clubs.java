package cn.melnotec.app.traindd.club;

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
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.TestHelper;

/**
 * 提升团区域的测试共用：登录状态、按调用方的方式启动界面、找列表、等待提示和条件
 */
class Clubs {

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
		return TestHelper.settled(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** 界面上所有的列表，按视图树的次序 */
	static List<ListView> lists(Activity activity) {
		List<ListView> found = new ArrayList<ListView>();
		collect(activity.getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View view, List<ListView> found) {
		if (view instanceof ListView) {
			found.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** 列表各行（由适配器画出）上的文字，以 | 分隔 */
	static String listText(ListView list) {
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts(adapter.getView(i, null, list), text);
		}
		return text.toString();
	}

	/** 视图上所有文字（看得见的） */
	static String text(View view) {
		StringBuilder text = new StringBuilder();
		texts(view, text);
		return text.toString();
	}

	static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** 点界面上写着这段文字的按钮（或其它视图） */
	static void clickText(Activity activity, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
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
	static void clickRow(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** 列表中显示这段文字的第一行（不含列表头），没有时为 -1 */
	static int rowOf(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			if (text(adapter.getView(i, null, list)).contains(text)) {
				return i - list.getHeaderViewsCount();
			}
		}
		return -1;
	}

	/** 等到最近的提示是这段文字 */
	static boolean toast(final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** 等到列表上出现这段文字 */
	static boolean listShows(final ListView list, final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return listText(list).contains(text);
			}
		});
	}

	/** 等到界面上出现这段文字 */
	static boolean shows(final Activity activity, final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity).contains(text);
			}
		});
	}

	static boolean until(Callable<Boolean> condition) throws Exception {
		return TestHelper.waitFor(condition, 5000);
	}
}
