/*
 * Checks the custom list, opening a detail with its supplements, and publishing a custom. setUp
 * seeds two customs by u7, where custom 1 has istop "1" and one supplement. The list test clicks
 * row 0 and expects custom 1's content, so it relies on the top custom coming first. The publish
 * test checks the empty-content refusal, the result code and the stored row.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CustomActivity;
import cn.melnotec.app.traindd.activity.CustomDetailActivity;
import cn.melnotec.app.traindd.activity.PublishCustomActivity;

/** 私人定制：列表（置顶在前）、从列表进详情看补充、发布定制。 */
@RunWith(RobolectricTestRunner.class)
public class CustomTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"nickname\":\"乐乐妈\",\"status\":\"1\"}],"
				+ "\"customs\":[{\"id\":\"1\",\"ucode\":\"u7\",\"content\":\"找周末钢琴老师\",\"mobile\":\"13800000007\",\"istop\":\"1\",\"isshow\":\"1\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u7\",\"content\":\"求游泳私教\",\"mobile\":\"13800000007\",\"istop\":\"0\",\"isshow\":\"1\"}],"
				+ "\"customaddcontents\":[{\"customid\":\"1\",\"ucode\":\"u7\",\"content\":\"最好在海淀\"}]}");
	}

	@Test
	public void listShowsCustomsAndItemOpensDetailWithSupplements() throws Exception {
		Screens.login("7", "u7", null);
		Activity a = TestHelper.start(CustomActivity.class, null);
		// Searching the decor view finds the list wherever it sits in the window, and waits for
		// both customs.
		ListView lv = Screens.awaitList(a.getWindow().getDecorView(), 2);
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomDetailActivity.class.getName(), next.getComponent().getClassName());

		// The detail is built by hand from the intent the list click produced.
		final Activity detail = Robolectric.buildActivity(CustomDetailActivity.class, next).setup().get();
		assertEquals("找周末钢琴老师", ((TextView) detail.findViewById(R.id.tv_custom_detail_content)).getText().toString());
		final ListView supplements = (ListView) detail.findViewById(R.id.lv_custom_supplement);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the supplement load sets it, so it is checked before
				// counting.
				return supplements.getAdapter() != null && supplements.getAdapter().getCount() == 1;
			}
		});
	}

	@Test
	public void publishStoresTheCustomAndEmptyContentIsRefused() throws Exception {
		Screens.login("7", "u7", null);
		Bundle b = new Bundle();
		b.putInt("frompage", 1);
		final PublishCustomActivity a = TestHelper.start(PublishCustomActivity.class, b);
		((EditText) a.findViewById(R.id.et_phone)).setText("13900000001");
		// Only the phone is filled, so publishing must be refused for empty content.
		a.findViewById(R.id.btn_publish).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_content)).setText("想学围棋");
		a.findViewById(R.id.btn_publish).performClick();
		// A successful publish finishes the screen asynchronously, so the test polls isFinishing.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(4097, shadowOf(a).getResultCode());
		assertEquals(1, Db.count("customs", "ucode", "u7", "content", "想学围棋", "mobile", "13900000001"));
	}
}
