/*
 * Drives the order screens against seeded orders, with the login fixed to member u1. The first
 * fragment of IndentActivity must list u1's paid order and the second u1's unpaid order, and
 * member u2's order must appear on neither. Clicking the unpaid row records an intent for
 * IndentDetailActivity. The test builds that detail screen from the intent and takes it through
 * pay and then delete. The page helper reads fragments by position, so both fragments must have
 * views by the time TestHelper.start returns.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import backend.AccountScreensEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.IndentActivity;
import cn.melnotec.app.traindd.activity.IndentDetailActivity;
import cn.melnotec.app.traindd.constant.RequestConstant;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 我的订单：已支付、未支付两页；详情里未支付的订单去支付页（支付替身不收款），可删除 */
@RunWith(RobolectricTestRunner.class)
public class IndentTest {

	@Before
	public void setUp() {
		// D001 has status 1 and D002 has status 2, and both belong to u1; D003 belongs to u2. The
		// assertions below tie status 1 to the paid page and status 2 to the unpaid page, so
		// changing a status moves that row to the other page.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\"},{\"id\":\"2\",\"ucode\":\"u2\"}],"
				+ "\"orders\":[{\"ucode\":\"u1\",\"code\":\"D001\",\"name\":\"亲子绘画课\",\"amount\":\"99\",\"status\":\"1\"},"
				+ "{\"ucode\":\"u1\",\"code\":\"D002\",\"name\":\"游泳体验\",\"amount\":\"50\",\"status\":\"2\"},"
				+ "{\"ucode\":\"u2\",\"code\":\"D003\",\"name\":\"别人的订单\",\"amount\":\"10\",\"status\":\"2\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	/**
	 * Both pages use the list id lv_no_pay_list, so only the fragment's position in the manager's
	 * list picks the page. Here position 0 is paid and position 1 is unpaid.
	 */
	private ListView page(IndentActivity activity, int index) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		return ((PullToRefreshListView) fragments.get(index).getView().findViewById(R.id.lv_no_pay_list))
				.getRefreshableView();
	}

	@Test
	public void ordersAreListedByStateAndAnUnpaidOneIsPaidOrDeleted() throws Exception {
		IndentActivity activity = TestHelper.start(IndentActivity.class, null);
		ListView paid = page(activity, 0);
		ListView unpaid = page(activity, 1);
		assertTrue(Account.listShows(paid, "亲子绘画课"));
		assertTrue(Account.listShows(unpaid, "游泳体验"));
		assertTrue(!Account.listText(unpaid).contains("亲子绘画课"));
		assertTrue(!Account.listText(unpaid).contains("别人的订单"));

		// Position 0 is the only unpaid row, D002. Robolectric records the started activity
		// instead of launching it, so the detail screen is built by hand from the captured intent.
		unpaid.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		final IndentDetailActivity detail = Robolectric.buildActivity(IndentDetailActivity.class, open).setup().get();
		// The detail screen fills its fields after loading, so the test polls until the type reads
		// 未支付 before it compares the order number.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "未支付".equals(Account.text(detail, R.id.tv_indent_type));
			}
		}));
		assertEquals("D002", Account.text(detail, R.id.tv_indent_num));
		// Paying only starts a traindd URI made of RequestConstant.applyUrl plus the order code.
		// The stored status is still 2 afterwards, so this click does not mark the order paid.
		Account.click(detail, R.id.btn_indent_cancel);
		assertEquals("traindd://" + RequestConstant.applyUrl + "&ordercode=D002", shadowOf(detail)
				.getNextStartedActivity().getDataString());
		assertEquals("2", Db.first(AccountScreensEndpoints.ORDERS, "code", "D002").get("status"));

		// Delete first opens a dialog. Only after its confirm button does the detail screen finish
		// with RESULT_OK and the D002 row leave the orders table.
		Account.click(detail, R.id.btn_indent_del);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(0, Db.count(AccountScreensEndpoints.ORDERS, "code", "D002"));
	}
}
