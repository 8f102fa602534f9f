/*
 * Robolectric tests for the other ways into clubs: the first-visit guide pager, the screen where a
 * member picks clubs, and the per-category warrior club. Each test starts from the same seeded
 * backend and logged-in member u1 set up in setUp. Each test then checks the result through the
 * next started intent, the activity result or rows read back from Db.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import backend.ClubEndpoints;
import backend.Db;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubDetailActivity;
import cn.melnotec.app.traindd.activity.ClubListActivity;
import cn.melnotec.app.traindd.activity.FirstEnterClub;
import cn.melnotec.app.traindd.activity.SelectClubActivity;
import cn.melnotec.app.traindd.activity.WarriorClubActivity;

/** 进入提升团的其它入口：首次引导、选择自己的团、涨知识的战队 */
@RunWith(RobolectricTestRunner.class)
public class ClubEntrancesTest {

	@Before
	public void setUp() {
		// Member u1 belongs to club 1 through clubmembers and leads club 2 through cucode, while
		// club 3 has no tie to u1. The pick-list test therefore expects clubs 1 and 2 to be listed
		// and club 3 not.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\"},{\"id\":\"2\",\"name\":\"户外运动团\",\"cucode\":\"u1\"},"
				+ "{\"id\":\"3\",\"name\":\"别人的团\",\"cucode\":\"u2\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"1\",\"ucode\":\"u1\"}]}");
		// Logs in as id "1" and ucode "u1", matching the seeded member, so the screens load u1's
		// clubs.
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void theGuideEndsInTheClubList() throws Exception {
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		// The first-club flag is set before the guide starts, and the test ends by checking that
		// finishing the guide cleared it.
		biz.setFirstClub(true);
		FirstEnterClub activity = TestHelper.start(FirstEnterClub.class, null);
		// The start button is hidden on the first page; the test moves the pager to index 3 before
		// clicking it.
		assertFalse(activity.findViewById(R.id.btn_startBtn).isShown());
		((ViewPager) activity.findViewById(R.id.vp_enter_club)).setCurrentItem(3);
		activity.findViewById(R.id.btn_startBtn).performClick();
		assertEquals(ClubListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(biz.getFirstClub());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aMemberPicksOneOfHisClubs() throws Exception {
		// 发布题目页进来时带着已选的团
		Bundle bundle = new Bundle();
		// An empty selection means nothing is pre-picked, so after one row click the returned list
		// must hold exactly club 1.
		bundle.putSerializable("clubs", new ArrayList<Club>());
		SelectClubActivity activity = TestHelper.start(SelectClubActivity.class, bundle);
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "户外运动团"));
		assertTrue(TestHelper.listText(list).contains("亲子阅读团"));
		assertFalse(TestHelper.listText(list).contains("别人的团"));

		// Clicking the club 1 row and then btn_right must finish with RESULT_OK and the choice
		// under initValues/clubs.
		TestHelper.clickRow(list, Clubs.rowOf(list, "亲子阅读团"));
		activity.findViewById(R.id.btn_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<Club> picked = (List<Club>) shadowOf(activity).getResultIntent().getBundleExtra("initValues").getSerializable("clubs");
		assertEquals(1, picked.size());
		assertEquals("1", picked.get(0).getClubId());
	}

	@Test
	public void theWarriorClubIsMadeOnceForACategory() throws Exception {
		// The stored nickname is what the warrior club must list as its only member.
		new StatusRecordBiz(RuntimeEnvironment.getApplication()).setNickName("小明");
		// 答题页进战队时的 initValues
		Bundle bundle = new Bundle();
		bundle.putString("ccode", "101");
		bundle.putString("cname", "感统");
		WarriorClubActivity activity = TestHelper.start(WarriorClubActivity.class, bundle);
		assertTrue(Clubs.shows(activity, "战队人数:1人"));
		assertTrue(Clubs.text(activity).contains("小明"));
		// The club id is taken from the clubInfo handed to the detail screen and looked up in Db;
		// cucode u1 shows the club was created for the logged-in member.
		activity.findViewById(R.id.tv_warrior_info_go_group).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClubDetailActivity.class.getName(), detail.getComponent().getClassName());
		String teamId = ((Club) detail.getBundleExtra("initValues").getSerializable("clubInfo")).getClubId();
		assertEquals("u1", Db.find(ClubEndpoints.CLUBS, teamId).get("cucode"));

		// 再进来还是这个战队
		WarriorClubActivity again = TestHelper.start(WarriorClubActivity.class, bundle);
		assertTrue(Clubs.shows(again, "战队人数:1人"));
		// After the second entry there is still exactly one club with cucode u1, iszzs 1 and
		// category 101, so re-entering reuses it instead of adding another.
		assertEquals(1, Db.count(ClubEndpoints.CLUBS, "cucode", "u1", "iszzs", "1", "categoryccode", "101"));

		// 服务器不认这个会员时，加载框也要关掉
		TestHelper.loggedIn("9", "u9");
		TestHelper.start(WarriorClubActivity.class, bundle);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
