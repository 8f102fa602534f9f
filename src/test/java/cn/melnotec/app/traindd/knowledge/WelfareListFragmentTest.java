/*
 * Drives the wallet's welfare page from start to finish. The setup gives three coupon packages and
 * logs in as u1. The test then opens MyMoneyPackageActivity and takes the welfare fragment from
 * the pager's second page. It checks the list, the totals, which rows open a share dialog, and the
 * instructions link. Every expected value comes from the fixture: only u1's two packages count,
 * and whether a package still shares depends on its claimed count (lqnum) against its total
 * (tallnum).
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.melnotec.app.entiy.Coupon;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CouponInstructionsActivity;
import cn.melnotec.app.traindd.activity.MyMoneyPackageActivity;
import cn.melnotec.app.traindd.fragment.WelfareListFragment;

/** “我的钱包”的福利页（WelfareListFragment）：我的优惠券礼包、总数和总值；还能分享的礼包点开分享，领完的不能 */
@RunWith(RobolectricTestRunner.class)
public class WelfareListFragmentTest {

	@Before
	public void setUp() {
		// Packages 1 and 2 belong to u1 and package 3 to u2. Package 2 has lqnum equal to tallnum
		// (2 of 2), while package 1 has 1 of 3; the click checks below depend on this difference.
		Ik.seed("\"coupon_packages\":["
				+ "{\"id\":\"1\",\"ucode\":\"u1\",\"name\":\"绘本课\",\"amount\":\"10\",\"packagenum\":\"3\",\"tallnum\":\"3\",\"lqnum\":\"1\",\"shareendtime\":\"2099-12-31\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u1\",\"name\":\"游泳课\",\"amount\":\"5\",\"packagenum\":\"2\",\"tallnum\":\"2\",\"lqnum\":\"2\",\"shareendtime\":\"2099-12-31\"},"
				+ "{\"id\":\"3\",\"ucode\":\"u2\",\"name\":\"别人的\",\"amount\":\"50\",\"packagenum\":\"1\",\"tallnum\":\"1\",\"lqnum\":\"0\"}]");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void myPackagesShowTheirTotalsAndOnlyOpenOnesShare() throws Exception {
		// MyFragment 的“我的钱包”，第二页是福利
		MyMoneyPackageActivity wallet = TestHelper.start(MyMoneyPackageActivity.class, null);
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
		// position 1 is the second page. The cast fails if a different fragment sits there.
		final WelfareListFragment welfare = (WelfareListFragment) wallet.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		final ListView list = (ListView) welfare.getView().findViewById(R.id.lv_coupon);
		// Exactly two rows means only u1's packages are listed and u2's package 3 is left out.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		View page = welfare.getView();
		assertEquals("总共2个", ((TextView) page.findViewById(R.id.tv_total_num)).getText().toString());
		// 40 comes from u1's packages only: 10 × 3 for 绘本课 plus 5 × 2 for 游泳课. Package 3's 50 must
		// not be added.
		assertEquals("价值40元", ((TextView) page.findViewById(R.id.tv_total_price)).getText().toString());
		// Row 0 is 游泳课, not the first package in the seed. The positions clicked below follow this
		// displayed order.
		assertEquals("游泳课", ((Coupon) list.getAdapter().getItem(0)).getTitle());

		// 游泳课已被领完：不分享
		list.performItemClick(null, 0, 0);
		// No dialog after tapping row 0, because 游泳课's claims have reached its total (2 of 2).
		assertNull(ShadowDialog.getLatestDialog());
		// Row 1 is 绘本课, with 1 of 3 claimed, so it still shares and its tap must leave a dialog
		// showing.
		list.performItemClick(null, 1, 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The introduce link is expected to lead from the wallet activity to
		// CouponInstructionsActivity.
		page.findViewById(R.id.tv_introduce).performClick();
		assertEquals(CouponInstructionsActivity.class.getName(), Ik.next(wallet).getComponent().getClassName());
	}
}
