/*
 * Small helpers that run TestHelper's view searches over an activity's whole decor view, so tests
 * can find lists and text anywhere on screen, plus a row lookup over a ListView's adapter.
 */
package cn.melnotec.app.traindd.club;

import java.util.List;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import cn.melnotec.app.traindd.TestHelper;

/**
 * 提升团区域的测试共用：在整个界面上找列表、读文字、等文字，找列表的行（其余见 TestHelper）
 */
class Clubs {

	/** 界面上所有的列表，按视图树的次序 */
	static List<ListView> lists(Activity activity) {
		return TestHelper.lists(activity.getWindow().getDecorView());
	}

	/** 界面上所有文字（看得见的） */
	static String text(Activity activity) {
		return TestHelper.text(activity.getWindow().getDecorView());
	}

	/** 列表中显示这段文字的第一行（不含列表头），没有时为 -1 */
	static int rowOf(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Starts at the header count so header rows are skipped. A null adapter ends the loop at
		// once and yields -1. Each row view is built fresh through getView with no convertView.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			if (TestHelper.text(adapter.getView(i, null, list)).contains(text)) {
				// The index is relative to the data rows: with one header and a match at adapter
				// position 3, the result is 2, which is what TestHelper.clickRow is given.
				return i - list.getHeaderViewsCount();
			}
		}
		return -1;
	}

	/** 等到界面上出现这段文字 */
	static boolean shows(Activity activity, String text) throws Exception {
		return TestHelper.shows(activity.getWindow().getDecorView(), text);
	}
}
