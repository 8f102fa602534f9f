/*
 * Tests the club member grid as leader. The leader sets a manager in a select-then-confirm mode
 * and then removes a member. The test also reaches a holder list through the VIP entry on the
 * detail page. The grid fills asynchronously, so its size is polled with TestHelper.until before
 * any position is clicked. The positions depend on the grid order: the leader first, then members,
 * then action cells. The VIP test checks that the holder grid is limited to one privilege.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import backend.ClubEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubDetailActivity;
import cn.melnotec.app.traindd.activity.ClubMemberListActivity;
import cn.melnotec.app.traindd.activity.ClubVipMemberListActivity;

/** 提升团成员：团长设管理员、踢出成员；一项 VIP 的持有者 */
@RunWith(RobolectricTestRunner.class)
public class ClubMemberListActivityTest {

	@Before
	public void setUp() {
		// u1 and u3 are members of club 1, which u2 leads. Each holds a different VIP of the club,
		// so VIP 3's holder list must show u3 only.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"},{\"id\":\"3\",\"ucode\":\"u3\",\"nickname\":\"小红\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"isprivilege\":\"1\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"1\",\"ucode\":\"u1\"},{\"clubsid\":\"1\",\"ucode\":\"u3\"}],"
				+ "\"privileges\":[{\"id\":\"3\",\"clubsid\":\"1\",\"name\":\"阅读VIP\"},{\"id\":\"4\",\"clubsid\":\"1\",\"name\":\"绘本VIP\"}],"
				+ "\"memberprivileges\":[{\"ucode\":\"u3\",\"privilegeid\":\"3\"},{\"ucode\":\"u1\",\"privilegeid\":\"4\"}]}");
		// Both tests run as the leader u2.
		TestHelper.loggedIn("2", "u2");
	}

	@Test
	public void theLeaderSetsAManagerAndKicksAMember() throws Exception {
		// 详情页进成员列表时的 initValues
		Club club = new Club();
		club.setClubId("1");
		club.setClubName("亲子阅读团");
		// Identity '1' is given to the viewing leader here; the manager and removal actions below
		// are expected for it.
		club.setIdentitys("1");
		club.setMemberNum("3");
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club);
		ClubMemberListActivity activity = TestHelper.start(ClubMemberListActivity.class, bundle);
		final GridView grid = (GridView) activity.findViewById(R.id.gv_club_allper);
		// 团长、两个成员，再加邀请和设管理员两格
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			// Five cells are expected: the leader, the two members and two action cells, as the
			// comment above counts.
			public Boolean call() {
				return grid.getAdapter().getCount() == 5;
			}
		}));

		// Enters manager selection. Position 1 is then u1, who must end with identity 3 after
		// confirming, while u3 stays at 2.
		activity.findViewById(R.id.tv_setting_manager).performClick();
		grid.performItemClick(null, 1, 1);
		activity.findViewById(R.id.tv_confirm).performClick();
		assertTrue(TestHelper.toast("设置管理员成功"));
		assertEquals("3", Db.first(ClubEndpoints.CLUBMEMBERS, "ucode", "u1").get("identitys"));
		assertEquals("2", Db.first(ClubEndpoints.CLUBMEMBERS, "ucode", "u3").get("identitys"));

		// Clicking the last cell, position 4, and then position 2 removes u3. The grid then drops
		// to two cells, and u1's row is kept.
		grid.performItemClick(null, 4, 4);
		grid.performItemClick(null, 2, 2);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		}));
		assertEquals(0, Db.count(ClubEndpoints.CLUBMEMBERS, "ucode", "u3"));
		assertEquals(1, Db.count(ClubEndpoints.CLUBMEMBERS, "ucode", "u1"));
	}

	@Test
	public void aVipRowOfTheClubDetailListsOnlyThatVipsHolders() throws Exception {
		// Keeps the leader login from setUp, and the club is seeded with isprivilege 1; under
		// those conditions the VIP member entry is expected to be visible.
		ClubDetailActivity detail = TestHelper.start(ClubDetailActivity.class, ClubDetailActivityTest.fromList("1"));
		assertTrue(Clubs.shows(detail, "亲子阅读团"));
		// 团长在详情页点"VIP 成员"，再点一项 VIP
		assertTrue(detail.findViewById(R.id.tv_club_detail_vip_member).isShown());
		detail.findViewById(R.id.tv_club_detail_vip_member).performClick();
		// Each hop starts the activity recorded by the previous click, so the test reaches the
		// holder grid without touching the detail page again.
		ClubVipMemberListActivity vips = TestHelper.follow(shadowOf(detail).getNextStartedActivity());
		ListView list = Clubs.lists(vips).get(0);
		assertTrue(TestHelper.listShows(list, "阅读VIP"));
		TestHelper.clickRow(list, Clubs.rowOf(list, "阅读VIP"));
		ClubMemberListActivity holders = TestHelper.follow(shadowOf(vips).getNextStartedActivity());
		final GridView grid = (GridView) holders.findViewById(R.id.gv_club_allper);
		// Holder names appear only after the load, so the test polls for u3's nickname. Then it
		// checks that neither u1 nor the leader is present.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return names(grid).contains("小红");
			}
		}));
		assertFalse(names(grid).contains("小明"));
		assertFalse(names(grid).contains("团长甲"));
	}

	/** 成员格子上显示的文字 */
	private static String names(GridView grid) {
		// Renders every adapter cell with a null convert view and joins their texts into one
		// string. Callers search that string by substring, so it covers cells a real grid might
		// not have laid out yet.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			text.append(TestHelper.text(grid.getAdapter().getView(i, null, grid)));
		}
		return text.toString();
	}
}
