/*
 * Tests the club tab, which MainActivity opens with flag 1: the all and mine pages, where a row
 * leads, the reload after login, and the create button. The seed has two clubs led by u2. Club 1
 * is pinned (istop 1), and u1 is a member of club 2 only. Those two facts decide the row order and
 * the screen each row opens.
 */
package cn.melnotec.app.traindd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;

/** 提升团标签（ClubFragment）：全部/我的两页、点团按身份进详情或聊天室、“创建”要登录 */
@RunWith(RobolectricTestRunner.class)
public class ClubFragmentTest {

	@Before
	public void setUp() {
		// Member u1 belongs only to club 2 through clubmembers, and club 1 has istop "1" so it
		// sorts first.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"istop\":\"1\"},"
				+ "{\"id\":\"2\",\"name\":\"感统训练团\",\"cucode\":\"u2\",\"istop\":\"0\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"2\",\"ucode\":\"u1\"}]}");
	}

	@Test
	public void theTabListsAllClubsAndMineOnItsSecondPage() throws Exception {
		Tabs.loggedIn("u1", "0");
		MainActivity main = Tabs.open(1);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_club_list);
		// TestHelper.lists collects the pager's ListViews. The first is taken as the all page and
		// the last as the mine page.
		List<ListView> lists = TestHelper.lists(pager);
		ListView all = lists.get(0);
		ListView mine = lists.get(lists.size() - 1);
		// shows waits until the list has loaded, so the rows check on the next line can read it at
		// once.
		assertTrue(Tabs.shows(all, "亲子阅读团"));
		assertTrue(Tabs.rows(all).contains("感统训练团"));

		// Tapping the second title switches the pager to page 1, and tapping the first switches it
		// back to page 0.
		Tabs.click(main.findViewById(R.id.tv_mix_title));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(Tabs.shows(mine, "感统训练团"));
		// Mine holds only the clubs u1 joined, so the pinned club 1 is missing.
		assertFalse(Tabs.rows(mine).contains("亲子阅读团"));
		Tabs.click(main.findViewById(R.id.tv_club_title));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void aClubOpensItsDetailForAnOutsiderAndItsChatForAMember() throws Exception {
		Tabs.loggedIn("u1", "0");
		MainActivity main = Tabs.open(1);
		ListView all = TestHelper.lists(main.findViewById(R.id.vp_club_list)).get(0);
		assertTrue(Tabs.shows(all, "感统训练团"));

		// 置顶的在前：0 亲子阅读团（不是成员），1 感统训练团（成员）
		all.performItemClick(null, 0, 0);
		// u1 is not in club 1, so the row opens the club detail, which receives the Club in
		// initValues under clubInfo.
		Intent detail = Tabs.started();
		assertEquals(ClubDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("亲子阅读团", ((Club) detail.getBundleExtra("initValues").getSerializable("clubInfo")).getClubName());

		all.performItemClick(null, 1, 1);
		// u1 is in club 2, so that row opens the chat room instead.
		Intent chat = Tabs.started();
		assertEquals(ClubChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("感统训练团", ((Club) chat.getBundleExtra("initValues").getSerializable("clubInfo")).getClubName());
	}

	@Test
	public void theListIsLoadedAgainForTheMemberWhoLogsIn() throws Exception {
		// Nobody is logged in yet, so even club 2 opens only its detail.
		MainActivity main = Tabs.open(1);
		final ListView all = TestHelper.lists(main.findViewById(R.id.vp_club_list)).get(0);
		assertTrue(Tabs.shows(all, "感统训练团"));
		all.performItemClick(null, 1, 1);
		assertEquals(ClubDetailActivity.class.getName(), Tabs.started().getComponent().getClassName());

		// 像 LoginActivity 登录成功后那样记下会员并广播
		Tabs.loggedIn("u1", "0");
		// The broadcast action makes the fragment reload the list for the member now stored.
		main.sendBroadcast(new Intent("cn.melnotec.traindd.login"));
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The reload is done when the second club carries identitys "2". With that value
				// set, the same row then opens the chat.
				return all.getAdapter().getCount() == 2 && "2".equals(((Club) all.getAdapter().getItem(1)).getIdentitys());
			}
		}, 5000));
		all.performItemClick(null, 1, 1);
		assertEquals(ClubChattingActivity.class.getName(), Tabs.started().getComponent().getClassName());
	}

	@Test
	public void createSendsAGuestToLoginAndAMemberToTheCreateScreen() {
		MainActivity main = Tabs.open(1);
		// btn_right is the tab's create button. A guest gets the not_login toast and is sent to
		// LoginActivity.
		Tabs.click(main.findViewById(R.id.btn_right));
		assertEquals(main.getString(R.string.not_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), Tabs.started().getComponent().getClassName());

		Tabs.loggedIn("u1", "0");
		Tabs.click(main.findViewById(R.id.btn_right));
		// After logging in, the same button opens EnterAddClub.
		assertEquals(EnterAddClub.class.getName(), Tabs.started().getComponent().getClassName());
	}
}
