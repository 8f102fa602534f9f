/*
 * Checks the club list page's two lists, all clubs and the user's own, and where each tap leads. A
 * club the user has not joined opens the detail page with its id, and a joined club opens the chat
 * room. The create button opens the add-club flow for a logged-in user but the login page for a
 * guest.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubChattingActivity;
import cn.melnotec.app.traindd.activity.ClubDetailActivity;
import cn.melnotec.app.traindd.activity.ClubListActivity;
import cn.melnotec.app.traindd.activity.EnterAddClub;
import cn.melnotec.app.traindd.activity.LoginActivity;

/** 提升团列表：全部与我的两页，点团进详情或聊天室，创建要先登录 */
@RunWith(RobolectricTestRunner.class)
public class ClubListActivityTest {

	@Before
	public void setUp() {
		// Both clubs are led by u2 and u1 has joined only club 2, so the user's list must hold
		// club 2 alone.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"isdel\":\"1\"},"
				+ "{\"id\":\"2\",\"name\":\"户外运动团\",\"cucode\":\"u2\",\"isdel\":\"1\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"2\",\"ucode\":\"u1\"}]}");
	}

	@Test
	public void allAndMyClubsLoadAndOpenAsTheMemberMay() throws Exception {
		TestHelper.loggedIn("1", "u1");
		ClubListActivity activity = TestHelper.start(ClubListActivity.class, null);
		// Lists come back in order: index 0 is all clubs and index 1 is the user's own. Rows are
		// then found by text, so the order within each list does not matter.
		List<ListView> lists = Clubs.lists(activity);
		ListView all = lists.get(0);
		ListView mine = lists.get(1);
		assertTrue(TestHelper.listShows(all, "亲子阅读团"));
		assertTrue(TestHelper.listShows(all, "户外运动团"));
		assertTrue(TestHelper.listShows(mine, "户外运动团"));
		assertFalse(TestHelper.listText(mine).contains("亲子阅读团"));

		// 不是成员的团进详情，已加入的团进聊天室
		TestHelper.clickRow(all, Clubs.rowOf(all, "亲子阅读团"));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClubDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent must carry the tapped club's id inside clubInfo.
		assertEquals("1", ((Club) detail.getBundleExtra("initValues").getSerializable("clubInfo")).getClubId());
		TestHelper.clickRow(mine, Clubs.rowOf(mine, "户外运动团"));
		assertEquals(ClubChattingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// While logged in, the right button goes straight to the create flow.
		activity.findViewById(R.id.btn_right).performClick();
		assertEquals(EnterAddClub.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void creatingAClubAsksAGuestToLogIn() throws Exception {
		// No loggedIn call here, so the user is a guest and creating must detour to login.
		ClubListActivity activity = TestHelper.start(ClubListActivity.class, null);
		activity.findViewById(R.id.btn_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
