/*
 * Robolectric tests for the social screens, with u1 logged in, u2 as the member being viewed, u3
 * already followed and blacklisted by u1, and u2 following member 1. openHisCenter opens the other
 * member's centre and waits for its details to load; rows builds polling conditions on a table's
 * row count. Actions on the centre run in the background, so each click is followed by polling the
 * backend tables for the expected rows.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import backend.AccountScreensEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AttentionListActivity;
import cn.melnotec.app.traindd.activity.BlackListActivity;
import cn.melnotec.app.traindd.activity.FansListActivity;
import cn.melnotec.app.traindd.activity.HisCenterActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 他人中心（关注、拉黑、私信）与关注、粉丝、黑名单列表 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Before
	public void setUp() {
		// attentions stores the followed member by id in objid, while the follower is a ucode;
		// blacklists pair two ucodes.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\",\"status\":\"1\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"乐乐爸\",\"signature\":\"陪孩子长大\",\"categorynames\":\"绘画\",\"status\":\"1\"},"
				+ "{\"id\":\"3\",\"ucode\":\"u3\",\"nickname\":\"豆豆妈\",\"status\":\"1\"}],"
				+ "\"attentions\":[{\"ucode\":\"u1\",\"objid\":\"3\",\"objtype\":\"1\"},{\"ucode\":\"u2\",\"objid\":\"1\",\"objtype\":\"1\"}],"
				+ "\"blacklists\":[{\"cucode\":\"u1\",\"rucode\":\"u3\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	private HisCenterActivity openHisCenter(String ucode) throws Exception {
		Bundle initValues = new Bundle();
		initValues.putString("ucode", ucode);
		// The wait below looks for 乐乐爸, so this helper only fits ucode u2.
		final HisCenterActivity activity = TestHelper.start(HisCenterActivity.class, initValues);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "乐乐爸".equals(Account.text(activity, R.id.tv_his_nickname));
			}
		}));
		return activity;
	}

	/**
	 * A count of -1 can never match, so rows(table, -1) serves as a condition that never holds,
	 * used for plain pauses.
	 */
	private static Callable<Boolean> rows(final String table, final int count, final String... keyValues) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Db.count(table, keyValues) == count;
			}
		};
	}

	@Test
	public void hisCenterShowsTheMemberAndFollowsAndUnfollows() throws Exception {
		HisCenterActivity activity = openHisCenter("u2");
		assertEquals("陪孩子长大", Account.text(activity, R.id.tv_his_signature));
		assertEquals("绘画", Account.text(activity, R.id.tv_his_hobby));
		// 先等页面自己的“是否已关注”查询回来，再点关注
		TestHelper.waitFor(rows(AccountScreensEndpoints.ATTENTIONS, -1), 300);
		Account.click(activity, R.id.btn_attention);
		// The same button toggles: the first click adds the u1→2 row, the second removes it.
		assertTrue(TestHelper.until(rows(AccountScreensEndpoints.ATTENTIONS, 1, "ucode", "u1", "objid", "2")));
		TestHelper.waitFor(rows(AccountScreensEndpoints.ATTENTIONS, -1), 300);
		Account.click(activity, R.id.btn_attention);
		assertTrue(TestHelper.until(rows(AccountScreensEndpoints.ATTENTIONS, 0, "ucode", "u1", "objid", "2")));
	}

	@Test
	public void blacklistingAfterConfirmAndBlockedLetters() throws Exception {
		HisCenterActivity activity = openHisCenter("u2");
		TestHelper.waitFor(rows(AccountScreensEndpoints.ATTENTIONS, -1), 300);
		Account.click(activity, R.id.iv_defriend);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
		// The blacklist row appears only after the confirm button in the dialog is pressed.
		assertTrue(TestHelper.until(rows(AccountScreensEndpoints.BLACKLISTS, 1, "cucode", "u1", "rucode", "u2")));

		// 私信：u2 收到；u2 拉黑了 u1 之后不再收到
		TestHelper.waitFor(rows(AccountScreensEndpoints.ATTENTIONS, -1), 300);
		Account.click(activity, R.id.iv_privateLetter);
		View letter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) letter.findViewById(R.id.et_popupwindow_content)).setText("周末一起去公园吗");
		letter.findViewById(R.id.btn_popupwindow_operate).performClick();
		assertTrue(TestHelper.toast("发送成功"));
		// Before u2 blocks u1 the letter is stored with both ucodes and the typed text.
		assertEquals(1, Db.count(AccountScreensEndpoints.MESSAGES, "sucode", "u1", "rucode", "u2", "content", "周末一起去公园吗"));

		// u2 now blacklists u1, the reverse of the earlier row, which is what stops the second
		// letter.
		Db.insert(AccountScreensEndpoints.BLACKLISTS, Db.row("cucode", "u2", "rucode", "u1"));
		Account.click(activity, R.id.iv_privateLetter);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.et_popupwindow_content)).setText("在吗");
		popup.getContentView().findViewById(R.id.btn_popupwindow_operate).performClick();
		// Waiting for the popup to close lets the send attempt finish before checking that no
		// message was stored.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return !popupShowing();
			}
		}));
		assertEquals(0, Db.count(AccountScreensEndpoints.MESSAGES, "content", "在吗"));
	}

	private static boolean popupShowing() {
		// Reads whichever popup was shown last, so it refers to the letter popup only while no
		// other popup has opened since.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
	}

	private ListView list(android.app.Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_common_list)).getRefreshableView();
	}

	@Test
	public void attentionFansAndBlackListsShowTheirMembers() throws Exception {
		Bundle initValues = new Bundle();
		initValues.putString("ucode", "u1");
		AttentionListActivity attentionList = TestHelper.start(AttentionListActivity.class, initValues);
		ListView attentions = list(attentionList);
		assertTrue(Account.listShows(attentions, "豆豆妈"));
		// Clicking the followed member opens their centre with ucode u3, though the attention row
		// stored member id 3.
		attentions.performItemClick(null, 0, 0);
		android.content.Intent his = shadowOf(attentionList).getNextStartedActivity();
		assertEquals(HisCenterActivity.class.getName(), his.getComponent().getClassName());
		assertEquals("u3", his.getBundleExtra("initValues").getString("ucode"));
		ListView fans = list(TestHelper.start(FansListActivity.class, initValues));
		assertTrue(Account.listShows(fans, "乐乐爸"));
		// 豆豆妈 is followed by u1 but does not follow u1, so she must not appear among the fans.
		assertTrue(!Account.listText(fans).contains("豆豆妈"));
		// The blacklist needs no initValues and shows the logged-in member's blocked members, here
		// u3.
		ListView black = list(TestHelper.start(BlackListActivity.class, null));
		assertTrue(Account.listShows(black, "豆豆妈"));
	}
}
