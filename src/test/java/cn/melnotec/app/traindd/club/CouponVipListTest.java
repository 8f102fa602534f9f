/*
 * Follows the path from a coupon on the welfare fragment to the VIP list and then to an
 * application. The seed gives one coupon for category "20" and two club-1 privileges in categories
 * "20" and "30". The fragment is hosted in a bare FragmentActivity, its coupon row is clicked, and
 * the started VipListActivity must list only the category-20 VIP. Pressing "我要申请" must show a
 * dialog with the coupon message and store exactly one coupon application carrying the coupon's
 * id, amount and category plus the logged-in ucode.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;
import backend.CouponEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.VipListActivity;
import cn.melnotec.app.traindd.fragment.WelfareFragment;

/** 优惠券可用的 VIP：福利页的优惠券打开 VIP 列表，只列这张券可使用分类的 VIP，"我要申请"存下申请 */
@RunWith(RobolectricTestRunner.class)
public class CouponVipListTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}],"
				+ "\"coupons\":[{\"id\":\"1\",\"name\":\"绘画课代金券\",\"amount\":\"20\",\"endtime\":\"2099-12-31\","
				+ "\"categorypcode\":\"20\",\"categoryname\":\"艺术\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\"}],"
				+ "\"privileges\":[{\"id\":\"3\",\"clubsid\":\"1\",\"name\":\"绘画VIP\",\"categorypcode\":\"20\"},"
				+ "{\"id\":\"4\",\"clubsid\":\"1\",\"name\":\"游泳VIP\",\"categorypcode\":\"30\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aCouponListsItsVipsAndTheApplicationIsStored() throws Exception {
		// 福利页（WelfareFragment，它的优惠券标签给 frompage "0"）；应用里没有界面放它，这里放在一个空的界面里
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WelfareFragment()).commit();
		// Runs the add synchronously, so the fragment's views exist before R.id.lv_coupon is
		// looked up.
		host.getSupportFragmentManager().executePendingTransactions();
		TestHelper.settle();
		ListView list = (ListView) host.findViewById(R.id.lv_coupon);
		assertTrue(TestHelper.listShows(list, "绘画课代金券"));
		TestHelper.clickRow(list, 0);
		// The intent from the row click is handed to TestHelper.follow, which returns the opened
		// VipListActivity for the checks that follow.
		VipListActivity vips = TestHelper.follow(shadowOf(host).getNextStartedActivity());
		ListView vipList = Clubs.lists(vips).get(0);
		assertTrue(TestHelper.listShows(vipList, "绘画VIP"));
		assertFalse(TestHelper.listText(vipList).contains("游泳VIP"));

		TestHelper.clickText(vips, "我要申请");
		// The dialog is polled for with TestHelper.until rather than read at once, so it may
		// appear after the click's handling completes.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}));
		assertEquals("领取优惠券", ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_exit_message))
				.getText().toString());
		// Db.count takes alternating field and value pairs; the result 1 means exactly one stored
		// row matches all of them.
		assertEquals(1, Db.count(CouponEndpoints.COUPON_APPLIES, "couponsid", "1", "ucode", "u1", "amount", "20", "categorypcode", "20",
				"categoryname", "艺术"));
	}
}
