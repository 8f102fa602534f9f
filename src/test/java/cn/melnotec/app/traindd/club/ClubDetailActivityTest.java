/*
 * Exercises the club detail page for a visitor and for the leader, starting it with only a club id
 * as the list page passes it. The visitor joins and then leaves. After each step the test checks
 * the shown member count, the toast and the membership table. Leaving goes through a confirm
 * dialog and closes the page. The leader test only checks that the settings entry takes the place
 * of the join toggle.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.os.Bundle;
import android.widget.TextView;
import backend.ClubEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubDetailActivity;

/** 提升团详情：载入团的资料和成员，加入后成员多一个，退出后关闭 */
@RunWith(RobolectricTestRunner.class)
public class ClubDetailActivityTest {

	@Before
	public void setUp() {
		// No membership rows are seeded, so the page is expected to show 1人 at first and 2人 after
		// u1 joins. Login is left to each test.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"descript\":\"一起读绘本\",\"cucode\":\"u2\",\"isdel\":\"1\"}]}");
	}

	/** 列表页点团时的 initValues */
	static Bundle fromList(String clubId) {
		// Only the club id is filled in, so every other detail shown must come from the page's own
		// load. Other test classes in this package reuse this bundle.
		Club club = new Club();
		club.setClubId(clubId);
		Bundle bundle = new Bundle();
		bundle.putInt("index", 0);
		bundle.putSerializable("clubInfo", club);
		bundle.putInt("page", 0);
		return bundle;
	}

	@Test
	public void aVisitorJoinsAndLeaves() throws Exception {
		TestHelper.loggedIn("1", "u1");
		final ClubDetailActivity activity = TestHelper.start(ClubDetailActivity.class, fromList("1"));
		assertTrue(Clubs.shows(activity, "一起读绘本"));
		assertTrue(Clubs.shows(activity, "团长甲"));
		assertTrue(Clubs.shows(activity, "1人"));
		final TextView join = (TextView) activity.findViewById(R.id.tv_club_joinandexit);
		// Before joining, the toggle carries the free-join label; the same view is clicked again
		// later to leave.
		assertEquals("免费加入", join.getText().toString());

		join.performClick();
		assertTrue(TestHelper.toast("加入成功"));
		assertTrue(Clubs.shows(activity, "2人"));
		assertEquals(1, Db.count(ClubEndpoints.CLUBMEMBERS, "clubsid", "1", "ucode", "u1"));

		// The second click on the toggle leaves the club, but only through the dialog's confirm
		// button. Without that click there is no toast, no row removal and no finish.
		join.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_exit_confirm).performClick();
		assertTrue(TestHelper.toast("退出成功"));
		assertTrue(activity.isFinishing());
		assertEquals(0, Db.count(ClubEndpoints.CLUBMEMBERS, "clubsid", "1", "ucode", "u1"));
	}

	@Test
	public void theLeaderSeesSettingsInsteadOfJoin() throws Exception {
		TestHelper.loggedIn("2", "u2");
		final ClubDetailActivity activity = TestHelper.start(ClubDetailActivity.class, fromList("1"));
		// The settings entry appears only after the load completes, so it is polled instead of
		// being asserted at once.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.tv_club_setting).isShown();
			}
		}));
		assertTrue(!activity.findViewById(R.id.tv_club_joinandexit).isShown());
	}
}
