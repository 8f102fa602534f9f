package cn.melnotec.app.traindd.account;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.TestHelper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 帐号区域的测试共用：登录状态、按调用方的方式启动界面、等待提示和条件
 */
class Account {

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

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 等到最近的提示是这段文字 */
	static boolean toast(final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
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
			if (type.isInstance(fragment) && index-- == 0) {
				return ((PullToRefreshListView) fragment.getView().findViewById(id)).getRefreshableView();
			}
		}
		return null;
	}

	/** 等到列表上出现这段文字 */
	static boolean listShows(final ListView list, final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return listText(list).contains(text);
			}
		});
	}

	static boolean until(Callable<Boolean> condition) throws Exception {
		return TestHelper.waitFor(condition, 5000);
	}
}
