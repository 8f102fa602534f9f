/*
 * Checks the club chat room for two viewers whose start bundle is built the same way the list page
 * builds it. A member reads the seeded message and sends one that must appear both in the list and
 * in the chat table. A visitor sees no message bar until joining from the chat page, which writes
 * the membership row. Membership is decided inside each test, because setUp seeds no clubmembers
 * row.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import backend.ClubEndpoints;
import backend.ClubScreensEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubChattingActivity;

/** 提升团聊天室：成员看到并发出消息，非成员先加入 */
@RunWith(RobolectricTestRunner.class)
public class ClubChattingActivityTest {

	@Before
	public void setUp() {
		// Club 1 holds one chat row by the leader u2 and has no membership rows, so u1 counts as a
		// visitor unless a test inserts one.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"isdel\":\"1\"}],"
				+ "\"clubchats\":[{\"clubsid\":\"1\",\"ucode\":\"u2\",\"ismsg\":\"0\",\"content\":\"大家好\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	/** 列表页点团时的 initValues（身份来自列表） */
	static Bundle fromList(String identitys) {
		// Index and page are fixed at 0. The club carries only id, name and the viewer's identity,
		// which the tests vary between '2' and '0'.
		Club club = new Club();
		club.setClubId("1");
		club.setClubName("亲子阅读团");
		club.setIdentitys(identitys);
		Bundle bundle = new Bundle();
		bundle.putInt("index", 0);
		bundle.putSerializable("clubInfo", club);
		bundle.putInt("page", 0);
		return bundle;
	}

	@Test
	public void aMemberReadsAndSendsMessages() throws Exception {
		// The membership row is inserted before the activity starts, so its initial load already
		// sees u1 as a member, consistent with identity '2'.
		Db.insert(ClubEndpoints.CLUBMEMBERS, Db.row("clubsid", "1", "ucode", "u1"));
		ClubChattingActivity activity = TestHelper.start(ClubChattingActivity.class, fromList("2"));
		ListView list = (ListView) Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "大家好"));

		((EditText) activity.findViewById(R.id.et_session_content)).setText("今晚读什么");
		activity.findViewById(R.id.btn_send_text).performClick();
		// The sent text must appear in the list at once and be stored exactly once under u1.
		assertTrue(TestHelper.listShows(list, "今晚读什么"));
		assertEquals(1, Db.count(ClubScreensEndpoints.CLUBCHATS, "ucode", "u1", "content", "今晚读什么"));
	}

	@Test
	public void aVisitorJoinsBeforeChatting() throws Exception {
		final ClubChattingActivity activity = TestHelper.start(ClubChattingActivity.class, fromList("0"));
		// With identity '0' the message bar starts hidden; the join click below must reveal it.
		assertTrue(!activity.findViewById(R.id.ll_leave_message).isShown());
		activity.findViewById(R.id.iv_join_club).performClick();
		assertTrue(TestHelper.toast("加入成功"));
		assertTrue(activity.findViewById(R.id.ll_leave_message).isShown());
		// Joining must write exactly one membership row for club 1 and u1.
		assertEquals(1, Db.count(ClubEndpoints.CLUBMEMBERS, "clubsid", "1", "ucode", "u1"));
	}
}
