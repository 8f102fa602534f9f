/*
 * Seeds two members, a teacher record tied to u2 through tucode, and three certificates: one by
 * ucode u1, one by ucode u2 and one by teacherid 4. Each check starts the honor list with a ucode,
 * waits until the grid adapter holds the expected count, settles, then reads each item's nickname
 * field, which carries the certificate name. u1 sees only its own certificate; u2 also sees the
 * teacher's one, because that teacher's tucode is u2.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.MyAndHeHonorListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** 我的荣誉、TA 的荣誉：只列这位会员的证书（他是商家时另有商家的证书） */
@RunWith(RobolectricTestRunner.class)
public class HonorListTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\"},{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"乐乐画室\"}],"
				+ "\"teachers\":[{\"id\":\"4\",\"name\":\"乐乐画室\",\"tucode\":\"u2\"}],"
				+ "\"teacheridentities\":[{\"ucode\":\"u1\",\"name\":\"优秀家长\",\"icon\":\"a.png\"},"
				+ "{\"ucode\":\"u2\",\"name\":\"阅读之星\",\"icon\":\"b.png\"},{\"teacherid\":\"4\",\"name\":\"办学许可\",\"icon\":\"c.png\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	/** 荣誉页（MyFragment、HisCenterActivity 以 ucode 打开）载入后的证书名 */
	private static String honors(String ucode, final int n, String title) throws Exception {
		Bundle values = new Bundle();
		values.putString("ucode", ucode);
		Activity activity = TestHelper.start(MyAndHeHonorListActivity.class, values);
		assertEquals(title, Account.text(activity, R.id.tv_title));
		// The grid sits inside a PullToRefreshGridView; getRefreshableView gives the GridView that
		// holds the adapter.
		final GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_club_picture_list)).getRefreshableView();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the exact count, so a partly loaded adapter is not read too early.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == n;
			}
		}));
		// Settles after the count matches, so no later response changes the adapter while the
		// names are read.
		TestHelper.settle();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(((Picture) grid.getAdapter().getItem(i)).getNickname()).append('|');
		}
		return names.toString();
	}

	@Test
	public void eachMemberSeesOnlyHisOwnCertificates() throws Exception {
		// The title depends on whose list it is: "我的荣誉" for the logged-in u1, "TA的荣誉" for another
		// member.
		assertEquals("优秀家长|", honors("u1", 1, "我的荣誉"));
		String his = honors("u2", 2, "TA的荣誉");
		// Uses contains because the order of u2's two certificates is not checked.
		assertTrue(his.contains("阅读之星") && his.contains("办学许可"));
	}
}
