/*
 * Robolectric tests for the wallet and invoice screens, seeded with a coupon for each of u1 and
 * u2, two exchange codes (one valid, one ended in 2000), two invoice categories and one invoice
 * for u1. The wallet and invoice lists open their editors with startActivityForResult; the tests
 * capture that intent, build the child activity themselves, run it, then feed a result back to the
 * parent with receiveResult so the parent reloads its list.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import backend.AccountScreensEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ExchangeCouponsActivity;
import cn.melnotec.app.traindd.activity.InvoiceActivity;
import cn.melnotec.app.traindd.activity.InvoiceDetailActivity;
import cn.melnotec.app.traindd.activity.MyMoneyPackageActivity;
import cn.melnotec.app.traindd.fragment.CouponListFragment;

/** 我的钱包（优惠券、兑换）与发票信息 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() {
		// Member coupon rows link a ucode to a coupon id; u1 holds coupon 1 only, so coupon 2 can
		// be gained by exchanging SWIM30.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\"},{\"id\":\"2\",\"ucode\":\"u2\"}],"
				+ "\"coupons\":[{\"id\":\"1\",\"name\":\"绘画课代金券\",\"amount\":\"20\",\"endtime\":\"2099-12-31\"},"
				+ "{\"id\":\"2\",\"name\":\"游泳课代金券\",\"amount\":\"30\",\"endtime\":\"2099-12-31\"}],"
				+ "\"membercoupons\":[{\"ucode\":\"u1\",\"couponsid\":\"1\",\"isuse\":\"0\"},{\"ucode\":\"u2\",\"couponsid\":\"2\",\"isuse\":\"0\"}],"
				+ "\"couponcodes\":[{\"dhcode\":\"SWIM30\",\"couponsid\":\"2\",\"endtime\":\"2099-12-31\"},"
				+ "{\"dhcode\":\"OLD2000\",\"couponsid\":\"2\",\"endtime\":\"2000-01-01\"}],"
				+ "\"invoicemms\":[{\"id\":\"1\",\"name\":\"培训费\"},{\"id\":\"2\",\"name\":\"服务费\"}],"
				+ "\"invoicerecords\":[{\"ucode\":\"u1\",\"rname\":\"王芳\",\"mobile\":\"13800000000\",\"mmid\":\"1\",\"mmname\":\"培训费\","
				+ "\"company\":\"小星星幼儿园\",\"address\":\"北京路1号\",\"zipcode\":\"100000\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	/**
	 * Returns the list of the first CouponListFragment attached to the wallet, or null when none
	 * is attached.
	 */
	private static ListView coupons(MyMoneyPackageActivity wallet) {
		for (Fragment fragment : wallet.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CouponListFragment) {
				return (ListView) fragment.getView().findViewById(R.id.lv_coupon);
			}
		}
		return null;
	}

	private static void exchange(ExchangeCouponsActivity activity, String code) {
		Account.type(activity, R.id.et_exchange_coupons, code);
		Account.click(activity, R.id.btn_exchange_coupons);
	}

	@Test
	public void walletListsOwnCouponsAndAnExchangedCodeJoinsThem() throws Exception {
		MyMoneyPackageActivity wallet = TestHelper.start(MyMoneyPackageActivity.class, new Bundle());
		ListView list = coupons(wallet);
		assertTrue(Account.listShows(list, "绘画课代金券"));
		assertTrue(!Account.listText(list).contains("游泳课代金券"));
		// 价值20元 is built from coupon 1's amount 20.
		assertTrue(Account.screenText(wallet).contains("价值20元"));

		Account.click(wallet, R.id.btn_right);
		ShadowActivity.IntentForResult open = shadowOf(wallet).getNextStartedActivityForResult();
		// The exchange screen is opened with request code 4097 and sets the same number as its
		// result code, which the parent is then given.
		assertEquals(4097, open.requestCode);
		ExchangeCouponsActivity exchange = Robolectric.buildActivity(ExchangeCouponsActivity.class, open.intent).setup().get();
		exchange(exchange, "SWIM30");
		assertTrue(TestHelper.toast("兑换成功"));
		assertTrue(exchange.isFinishing());
		assertEquals(4097, shadowOf(exchange).getResultCode());
		// Exchanging SWIM30 adds a member coupon row for coupon 2 under u1.
		assertEquals(1, Db.count(AccountScreensEndpoints.MEMBER_COUPONS, "ucode", "u1", "couponsid", "2"));

		// Delivering the result makes the wallet reload, so the new coupon shows in the same list
		// object.
		shadowOf(wallet).receiveResult(open.intent, 4097, null);
		assertTrue(Account.listShows(list, "游泳课代金券"));
	}

	@Test
	public void codesThatAreEmptyUsedExpiredOrUnknownAreRefused() throws Exception {
		ExchangeCouponsActivity exchange = TestHelper.start(ExchangeCouponsActivity.class, null);
		// Two spaces count as empty, so blank input is refused like an empty field.
		exchange(exchange, "  ");
		assertTrue(TestHelper.toast("兑换码不能为空!!"));
		// Marks the SWIM30 code as already exchanged so the next attempt hits the used-code check.
		Db.first(AccountScreensEndpoints.COUPON_CODES, "dhcode", "SWIM30").put("isdh", "1");
		exchange(exchange, "SWIM30");
		assertTrue(TestHelper.toast("您输入的兑换码已使用"));
		// OLD2000 ended on 2000-01-01, which is in the past.
		exchange(exchange, "OLD2000");
		assertTrue(TestHelper.toast("您的兑换码已过期"));
		exchange(exchange, "NOSUCH");
		assertTrue(TestHelper.toast("您输入的兑换码有误"));
		assertTrue(!exchange.isFinishing());
		// u1 still holds only the seeded coupon, so none of the four refusals added a row.
		assertEquals(1, Db.count(AccountScreensEndpoints.MEMBER_COUPONS, "ucode", "u1"));
	}

	@Test
	public void invoicesAreListedAddedAndEdited() throws Exception {
		Bundle values = new Bundle();
		values.putString("editer", "editer");
		InvoiceActivity invoices = TestHelper.start(InvoiceActivity.class, values);
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) invoices
				.findViewById(R.id.lv_invoice_list)).getRefreshableView();
		assertTrue(Account.listShows(list, "小星星幼儿园"));

		// 新增：名目从列表里选
		Account.click(invoices, R.id.btn_right);
		ShadowActivity.IntentForResult add = shadowOf(invoices).getNextStartedActivityForResult();
		InvoiceDetailActivity detail = Robolectric.buildActivity(InvoiceDetailActivity.class, add.intent).setup().get();
		Account.type(detail, R.id.et_invoice_recipients, "李雷");
		// A seven-digit phone number is refused before anything is saved.
		Account.type(detail, R.id.et_invoice_phone, "1380000");
		Account.click(detail, R.id.btn_invoice_save);
		assertTrue(TestHelper.toast("发票的手机号码格式不正确"));
		Account.type(detail, R.id.et_invoice_phone, "13911112222");
		Account.type(detail, R.id.et_invoice_title, "阳光小学");
		Account.type(detail, R.id.et_invoice_address, "上海路2号");
		// The value typed into et_invoice_email is the one the stored row must hold as zipcode.
		Account.type(detail, R.id.et_invoice_email, "200000");
		Account.click(detail, R.id.tv_invoice_sort);
		final View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		final ListView sorts = (ListView) popup.findViewById(R.id.lv_select_sort);
		assertTrue(Account.listShows(sorts, "服务费"));
		// Position 1 is 服务费, category id 2, which becomes the row's mmid and mmname.
		sorts.performItemClick(null, 1, 1);
		Account.click(detail, R.id.btn_invoice_save);
		assertTrue(TestHelper.toast("添加成功"));
		assertEquals(1, Db.count(AccountScreensEndpoints.INVOICES, "ucode", "u1", "company", "阳光小学", "mmid", "2", "mmname",
				"服务费", "zipcode", "200000"));

		// RESULT_OK makes the list reload and show the new invoice.
		shadowOf(invoices).receiveResult(add.intent, android.app.Activity.RESULT_OK, null);
		assertTrue(Account.listShows(list, "阳光小学"));

		// 编辑第一条（新的在前）
		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(invoices).getNextStartedActivity();
		final InvoiceDetailActivity editor = Robolectric.buildActivity(InvoiceDetailActivity.class, edit).setup().get();
		// The first row opens the invoice just added, so its recipient is 李雷.
		assertEquals("李雷", Account.text(editor, R.id.et_invoice_recipients));
		// 等编辑页的发票类别载入
		TestHelper.settle();
		Account.type(editor, R.id.et_invoice_address, "上海路8号");
		Account.click(editor, R.id.btn_invoice_save);
		assertTrue(TestHelper.toast("编辑成功"));
		// The edit updates the same row rather than adding one, so exactly one 阳光小学 row holds the
		// new address.
		assertEquals(1, Db.count(AccountScreensEndpoints.INVOICES, "company", "阳光小学", "address", "上海路8号"));
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		}));
	}
}
