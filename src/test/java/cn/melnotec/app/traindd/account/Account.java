/*
 * Small helpers for the account-area tests: fill an EditText, click or read a view by id, and
 * collect text from a list, the whole screen, or a list inside the nth fragment of a class. The
 * text helpers join each TextView's text with a bar in depth-first order. listShows polls through
 * TestHelper.until, so it shares that 5 second wait.
 */
package cn.melnotec.app.traindd.account;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;
import cn.melnotec.app.traindd.TestHelper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 帐号区域的测试共用：按 id 填写、点击、读文字，列表和界面上的文字（登录、启动、等待见 TestHelper）
 */
class Account {

	/**
	 * Casts directly, so a wrong id or a view of another type throws and fails the test at this
	 * call.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the click listener at once; no looper idle happens here.
	 */
	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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

	/** 界面上所有文字 */
	static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		texts(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	/**
	 * Unlike TestHelper.texts, visibility is ignored here, so hidden text is included.
	 */
	private static void texts(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** 界面上第 index 个这一类的分页（按加入的次序）里的列表 */
	static ListView tab(FragmentActivity activity, Class<?> type, int index, int id) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// index is decremented only for fragments of the given type, so index 1 means the
			// second such fragment in the manager's list. It returns null if there are fewer.
			if (type.isInstance(fragment) && index-- == 0) {
				// The id must name a PullToRefreshListView; the inner ListView it returns is what
				// the list helpers read.
				return ((PullToRefreshListView) fragment.getView().findViewById(id)).getRefreshableView();
			}
		}
		return null;
	}

	/** 等到列表上出现这段文字 */
	static boolean listShows(final ListView list, final String text) throws Exception {
		return TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return listText(list).contains(text);
			}
		});
	}
}
