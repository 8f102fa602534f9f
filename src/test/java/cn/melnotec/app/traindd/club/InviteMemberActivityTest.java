/*
 * Tests inviting friends into a club. The seed has leader u1 following members 3 and 4 through
 * attentions with objtype "1", and u3 is already in club 1. The activity receives the club id and
 * the current members in its bundle. The first test clicks the existing member, whose click must
 * not count, then the other friend, submits, and checks the invite records and the message. The
 * second test checks that a nickname search narrows the friend list.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.AccountScreensEndpoints;
import backend.ClubScreensEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.InviteMemberActivity;

/** 邀请好友入团：已在团里的好友不能选，选好后提交，被邀请的人收到消息 */
@RunWith(RobolectricTestRunner.class)
public class InviteMemberActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"团长甲\"},"
				+ "{\"id\":\"3\",\"ucode\":\"u3\",\"nickname\":\"小红\"},{\"id\":\"4\",\"ucode\":\"u4\",\"nickname\":\"小刚\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u1\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"1\",\"ucode\":\"u3\"}],"
				+ "\"attentions\":[{\"ucode\":\"u1\",\"objid\":\"3\",\"objtype\":\"1\"},{\"ucode\":\"u1\",\"objid\":\"4\",\"objtype\":\"1\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void theLeaderInvitesAFriendWhoIsNotYetAMember() throws Exception {
		// 详情页进邀请页时的 initValues：团 id 和已有成员
		User member = new User();
		member.setUcode("u3");
		ArrayList<User> members = new ArrayList<User>();
		members.add(member);
		Bundle bundle = new Bundle();
		bundle.putString("clubId", "1");
		bundle.putSerializable("clubsMembers", members);
		InviteMemberActivity activity = TestHelper.start(InviteMemberActivity.class, bundle);
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "小刚"));
		TextView choice = (TextView) activity.findViewById(R.id.tv_club_choice);

		// 小红 is u3, who is passed in clubsMembers, so the click is ignored and the counter stays
		// at 0.
		TestHelper.clickRow(list, Clubs.rowOf(list, "小红"));
		assertEquals("已选择0位", choice.getText().toString());
		// Only selectable friends count, so after 小刚 the counter reads 1.
		TestHelper.clickRow(list, Clubs.rowOf(list, "小刚"));
		assertEquals("已选择1位", choice.getText().toString());

		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("邀请成功"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Invite records store the club id as objid and the invited member's id, not the ucode, as
		// userid.
		assertEquals(1, Db.count(ClubScreensEndpoints.INVITERECORDS, "objid", "1", "userid", "4"));
		assertEquals(0, Db.count(ClubScreensEndpoints.INVITERECORDS, "userid", "3"));
		// The message to the invitee is keyed by ucode in rucode, with the club as objid and
		// objtype "1".
		assertEquals(1, Db.count(AccountScreensEndpoints.MESSAGES, "rucode", "u4", "objid", "1", "objtype", "1"));
	}

	@Test
	public void searchingNarrowsTheFriendsByNickname() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("clubId", "1");
		// An empty member list here, so neither friend is excluded and both show before the
		// search.
		bundle.putSerializable("clubsMembers", new ArrayList<User>());
		InviteMemberActivity activity = TestHelper.start(InviteMemberActivity.class, bundle);
		final ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "小红"));
		((EditText) activity.findViewById(R.id.et_club_search)).setText("刚");
		activity.findViewById(R.id.btn_club_search).performClick();
		// Polls until 小红 leaves the list, since the filtered rows may arrive after the click
		// returns.
		assertTrue(TestHelper.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !TestHelper.listText(list).contains("小红");
			}
		}));
		assertTrue(TestHelper.listText(list).contains("小刚"));
	}
}
