/*
 * Covers two entries on the club detail page for a logged-in visitor: reporting the club through a
 * reason picker, and opening the guest list. Each test first waits for the club description, so
 * the entries act on a loaded club. The report is checked in the reports table by reporter, object
 * id, object type and reason. The guest page is started from the intent the detail page fires and
 * must list only club 1's guests.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;
import backend.CourseScreensEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubDetailActivity;
import cn.melnotec.app.traindd.activity.GuestListActivity;

/** 提升团详情：举报和嘉宾列表 */
@RunWith(RobolectricTestRunner.class)
public class ClubDetailReportAndGuestsTest {

	@Before
	public void setUp() {
		// One guest belongs to club 1 and another to club 2. The second one exists so the test can
		// show that the guest list filters by club.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"descript\":\"一起读绘本\",\"cucode\":\"u2\"}],"
				+ "\"clubguests\":[{\"clubsid\":\"1\",\"name\":\"王老师\",\"descript\":\"绘本作家\"},{\"clubsid\":\"2\",\"name\":\"别团嘉宾\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aVisitorReportsTheClub() throws Exception {
		ClubDetailActivity activity = TestHelper.start(ClubDetailActivity.class, ClubDetailActivityTest.fromList("1"));
		// Waiting for the description ensures the club has loaded before the report button is
		// used.
		assertTrue(Clubs.shows(activity, "一起读绘本"));
		activity.findViewById(R.id.btn_club_report).performClick();
		TestHelper.clickText(activity, "广告骚扰");
		assertTrue(TestHelper.toast("感谢您的举报，我们会尽快处理！"));
		// The stored report must carry reporter u1, the club id 1 as objid, objtype 6 and the
		// picked reason text.
		assertEquals(1, Db.count(CourseScreensEndpoints.REPORTS, "ucode", "u1", "objid", "1", "objtype", "6", "content", "广告骚扰"));
	}

	@Test
	public void theGuestsOfTheClubAreListed() throws Exception {
		ClubDetailActivity activity = TestHelper.start(ClubDetailActivity.class, ClubDetailActivityTest.fromList("1"));
		assertTrue(Clubs.shows(activity, "一起读绘本"));
		activity.findViewById(R.id.tv_club_detail_guest).performClick();
		Intent guests = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuestListActivity.class.getName(), guests.getComponent().getClassName());
		// The detail page's launch is only recorded, so the guest page is started by hand with the
		// captured initValues.
		GuestListActivity page = TestHelper.start(GuestListActivity.class, guests.getBundleExtra("initValues"));
		ListView list = Clubs.lists(page).get(0);
		assertTrue(TestHelper.listShows(list, "王老师"));
		// The other club's guest must be absent, not just ranked lower.
		assertTrue(!TestHelper.listText(list).contains("别团嘉宾"));
	}
}
