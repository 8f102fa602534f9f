/*
 * Exercises the club VIP screens against one seed. Club 1, led by u2 who has a mobile, owns
 * privilege 3 with one buyer; club 2 owns privilege 4; and course 5 has a class tied to privilege
 * 3. Most tests run as u1 and open one screen with the bundle its caller would build, checking
 * that only club 1's privilege appears and that a click starts the next screen with the right ids
 * in "initValues". The detail test also checks the price, the sold count, the leader's phone and
 * storing a collection. The open-VIP test logs in as club 2's leader and expects a second
 * application to be refused.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import backend.ClubScreensEndpoints;
import backend.CourseScreensEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AddVipActivity;
import cn.melnotec.app.traindd.activity.ClubMemberListActivity;
import cn.melnotec.app.traindd.activity.ClubVipMemberListActivity;
import cn.melnotec.app.traindd.activity.CourseVipClubListActivity;
import cn.melnotec.app.traindd.activity.OpenVipActivity;
import cn.melnotec.app.traindd.activity.VipDetailActivity;
import cn.melnotec.app.traindd.activity.VipListManagerActivity;
import cn.melnotec.app.traindd.activity.VipsListActivity;

/** 提升团的 VIP：详情（已售、团长电话、收藏），团的 VIP 列表与 VIP 会员，团长申请开通，课程的 VIP 团 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\",\"mobile\":\"13800000000\",\"ismerchant\":\"1\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"isprivilege\":\"1\"},{\"id\":\"2\",\"name\":\"户外运动团\",\"cucode\":\"u2\"}],"
				+ "\"privileges\":[{\"id\":\"3\",\"clubsid\":\"1\",\"name\":\"阅读VIP\",\"price\":\"199\",\"descript\":\"全年绘本课\",\"endtime\":\"2026-12-31\",\"tynum\":\"4\"},"
				+ "{\"id\":\"4\",\"clubsid\":\"2\",\"name\":\"户外VIP\",\"price\":\"99\"}],"
				+ "\"memberprivileges\":[{\"ucode\":\"u9\",\"privilegeid\":\"3\"}],"
				+ "\"courses\":[{\"id\":\"5\",\"name\":\"周末绘本课\",\"type\":\"0\"}],"
				+ "\"courseclasses\":[{\"id\":\"8\",\"courseid\":\"5\",\"name\":\"小班\",\"price\":\"300\",\"privilegeid\":\"3\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void theVipDetailShowsWhatItHoldsAndIsCollected() throws Exception {
		// 详情页"VIP招募"进来时的 initValues
		Bundle bundle = new Bundle();
		bundle.putString("vipId", "3");
		bundle.putString("clubId", "1");
		VipDetailActivity activity = TestHelper.start(VipDetailActivity.class, bundle);
		assertTrue(Clubs.shows(activity, "阅读VIP"));
		assertTrue(Clubs.shows(activity, "￥199"));
		// The sold count comes from the single memberprivileges row for privilege 3, held by u9.
		assertEquals("已售出1个", ((TextView) activity.findViewById(R.id.btn_club_join_num)).getText().toString());
		// 13800000000 is u2's mobile, reached through club 1's cucode.
		assertTrue(Clubs.text(activity).contains("13800000000"));

		activity.findViewById(R.id.iv_setting).performClick();
		TestHelper.clickText(activity, "添加收藏");
		assertTrue(TestHelper.toast("收藏成功"));
		// A VIP collection is stored with objtype "5" and the VIP id as objid.
		assertEquals(1, Db.count(CourseScreensEndpoints.COLLECTIONS, "ucode", "u1", "objid", "3", "objtype", "5"));
	}

	@Test
	public void theClubsVipsAreListedAndTheLeaderEditsThem() throws Exception {
		Club club = new Club();
		club.setClubId("1");
		// The club is passed with identitys "1", and under it a row click must open AddVipActivity
		// for that VIP.
		club.setIdentitys("1");
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club);
		VipListManagerActivity activity = TestHelper.start(VipListManagerActivity.class, bundle);
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "阅读VIP"));
		// A result of -1 from rowOf shows that club 2's 户外VIP is absent.
		assertEquals(-1, Clubs.rowOf(list, "户外VIP"));
		TestHelper.clickRow(list, 0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddVipActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("3", edit.getBundleExtra("initValues").getString("vipId"));
	}

	@Test
	public void theLeaderAppliesToOpenVipOnlyOnce() throws Exception {
		// Switches to u2, who leads club 2, so the application comes from its leader.
		TestHelper.loggedIn("2", "u2");
		Club club = new Club();
		club.setClubId("2");
		// The bundle's club has isprivilege "0", while the seed gives club 1 isprivilege "1".
		club.setIsprivilege("0");
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club);
		OpenVipActivity activity = TestHelper.start(OpenVipActivity.class, bundle);
		activity.findViewById(R.id.btn_open_vip).performClick();
		assertTrue(TestHelper.toast("申请已经提交，系统将在24小时内对您进行审核！"));
		assertTrue(activity.isFinishing());
		// The application is stored with status "0".
		assertEquals(1, Db.count(ClubScreensEndpoints.CLUBS_VIP_OPENED, "clubsid", "2", "ucode", "u2", "status", "0"));

		// The same bundle opens a new activity, and the row stored by the first submit makes this
		// second one refused.
		OpenVipActivity again = TestHelper.start(OpenVipActivity.class, bundle);
		again.findViewById(R.id.btn_open_vip).performClick();
		assertTrue(TestHelper.toast("您已经申请过了,请不要重复申请！！"));
	}

	@Test
	public void theVipMembersAreListedPerVip() throws Exception {
		Club club = new Club();
		club.setClubId("1");
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club);
		ClubVipMemberListActivity activity = TestHelper.start(ClubVipMemberListActivity.class, bundle);
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "阅读VIP"));
		assertEquals(-1, Clubs.rowOf(list, "户外VIP"));
		TestHelper.clickRow(list, 0);
		Intent members = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClubMemberListActivity.class.getName(), members.getComponent().getClassName());
		// The row click passes the VIP id, so the member list is per VIP.
		assertEquals("3", members.getBundleExtra("initValues").getString("vipId"));
	}

	@Test
	public void aCoursesVipClubsAreListed() throws Exception {
		// 课程详情页"VIP"按钮的 initValues
		Bundle bundle = new Bundle();
		bundle.putString("courseid", "5");
		CourseVipClubListActivity activity = TestHelper.start(CourseVipClubListActivity.class, bundle);
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "亲子阅读团"));
		// Only privilege 3 is tied to a class of course 5, so club 2 is not listed.
		assertFalse(TestHelper.listText(list).contains("户外运动团"));
	}

	@Test
	public void theRecommendedVipsOpenTheirDetail() throws Exception {
		// 首页推荐"VIP 列表"的 initValues
		Bundle bundle = new Bundle();
		// Here frompage is the String "2", while the question library test passes an int; ids
		// names the VIPs to show.
		bundle.putString("frompage", "2");
		bundle.putString("ids", "3");
		bundle.putString("title", "精选VIP");
		VipsListActivity activity = TestHelper.start(VipsListActivity.class, bundle);
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "阅读VIP"));
		assertFalse(TestHelper.listText(list).contains("户外VIP"));
		TestHelper.clickRow(list, Clubs.rowOf(list, "阅读VIP"));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(VipDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getBundleExtra("initValues").getString("vipId"));
		// clubId "1" comes from privilege 3's clubsid, because the bundle held only its id.
		assertEquals("1", detail.getBundleExtra("initValues").getString("clubId"));
	}
}
