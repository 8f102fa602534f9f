/*
 * Tests the team PK screen with one seeded contest and two entries. It checks the introduction and
 * the arena list, sorting by votes, voting, and the enrol button. It also checks adding a
 * viewpoint on an entry's detail screen, and that a member already entered cannot enrol again.
 * Each test waits for the arena list before acting, because the screen loads asynchronously.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.entiy.PkArena;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.EnrollPKActivity;
import cn.melnotec.app.traindd.activity.PKActivity;
import cn.melnotec.app.traindd.activity.PKArenaDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 提升团 PK（团员从提升团详情进入）：介绍、擂台按票数排列、投票、我要 PK 报名 */
@RunWith(RobolectricTestRunner.class)
public class PKActivityTest {

	@Before
	public void setUp() {
		// Entry 1 (u2) has 1 vote and entry 2 (u3) has 5. The logged-in u1 has not entered, so the
		// enrol button is expected to be visible.
		Ik.seed("\"pk_activities\":[{\"id\":\"3\",\"clubsid\":\"9\",\"name\":\"谁是朗读王\",\"descript\":\"读一首诗\",\"endtime\":\"2099-12-31\",\"icons\":\"\"}],"
				+ "\"pk_members\":[{\"id\":\"1\",\"pkactid\":\"3\",\"pkucode\":\"u2\",\"pkname\":\"豆豆\",\"viewpoint\":\"我最响\",\"icons\":\"a.jpg\",\"sicons\":\"a.jpg\",\"pknum\":\"1\"},"
				+ "{\"id\":\"2\",\"pkactid\":\"3\",\"pkucode\":\"u3\",\"pkname\":\"果果\",\"viewpoint\":\"我最美\",\"icons\":\"b.jpg\",\"sicons\":\"b.jpg\",\"pknum\":\"5\"}]");
		TestHelper.loggedIn("1", "u1");
	}

	/** ClubDetailActivity 给团员的 initValues */
	private static PKActivity open() {
		// Builds the extras the club detail screen passes for a member; the values are strings
		// stored with putSerializable, club 9 and contest 3.
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubId", "9");
		bundle.putSerializable("identitys", "2");
		bundle.putSerializable("pkId", "3");
		bundle.putSerializable("endtime", "2099-12-31");
		return TestHelper.start(PKActivity.class, bundle);
	}

	@Test
	public void showsIntroduceAndArenaThenVotesAndEnrolls() throws Exception {
		final PKActivity activity = open();
		final TextView title = (TextView) activity.findViewById(R.id.tv_pk_title);
		final PullToRefreshListView arena = (PullToRefreshListView) activity.findViewById(R.id.lv_pk_arena_list);
		// Waits for the title, both arena rows and the visible enrol button together.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = Ik.rows(arena);
				return "谁是朗读王".equals(title.getText().toString()) && rows != null && rows.getCount() == 2
						&& activity.findViewById(R.id.tv_publish).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("读一首诗", ((TextView) activity.findViewById(R.id.tv_pk_introduce)).getText().toString());

		// 按票数排
		activity.findViewById(R.id.tv_sort_ticket_num).performClick();
		// After sorting by votes, entry 2 with 5 votes must come first.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "果果".equals(((PkArena) Ik.rows(arena).getItem(0)).getName());
			}
		}));
		ListView list = arena.getRefreshableView();
		// Voting on row 0 targets entry 2. The expected effects are that the row's vote flag turns
		// "1", pknum goes from 5 to 6, and exactly one vote row exists for u1.
		Ik.rows(arena).getView(0, null, list).findViewById(R.id.tv_vote).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(((PkArena) Ik.rows(arena).getItem(0)).getIsVote());
			}
		}));
		assertEquals("6", Db.find(KnowledgeScreensEndpoints.PK_MEMBERS, "2").get("pknum"));
		assertEquals(1, Db.count(KnowledgeScreensEndpoints.PK_VOTES, "pkactmemberid", "2", "ucode", "u1"));

		// The enrol button is expected to open EnrollPKActivity.
		activity.findViewById(R.id.tv_publish).performClick();
		assertEquals(EnrollPKActivity.class.getName(), Ik.next(activity).getComponent().getClassName());
	}

	@Test
	public void arenaEntryDetailSendsViewpoint() throws Exception {
		PKActivity activity = open();
		final PullToRefreshListView arena = (PullToRefreshListView) activity.findViewById(R.id.lv_pk_arena_list);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = Ik.rows(arena);
				return rows != null && rows.getCount() == 2;
			}
		}));
		// 按时间排：后报名的果果在前
		arena.getRefreshableView().performItemClick(null, 0, 0);
		// Row 0 in time order is entry 2, so the detail screen must show that entry's name.
		final PKArenaDetailActivity detail = TestHelper.follow(Ik.next(activity));
		assertEquals("果果", ((TextView) detail.findViewById(R.id.tv_pk_name)).getText().toString());
		((EditText) detail.findViewById(R.id.et_add_viewpoint)).setText("加油");
		// Sending the viewpoint must add one row to the detail list and one matching stored row
		// for member entry 2.
		detail.findViewById(R.id.tv_add_viewpoint).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) detail.findViewById(R.id.lv_pk_detail);
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		}));
		assertEquals(1, Db.count(KnowledgeScreensEndpoints.PK_VIEWPOINTS, "pkactmemberid", "2", "viewpoint", "加油"));
	}

	@Test
	public void memberWhoJoinedCannotEnrollAgain() throws Exception {
		// Adding u1 as an entrant before the screen opens gives three rows, and the enrol button
		// must then be GONE.
		Db.insert(KnowledgeScreensEndpoints.PK_MEMBERS, Db.row("pkactid", "3", "pkucode", "u1", "pkname", "明明", "icons", "c.jpg", "sicons", "c.jpg", "pknum", "0"));
		final PKActivity activity = open();
		final PullToRefreshListView arena = (PullToRefreshListView) activity.findViewById(R.id.lv_pk_arena_list);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = Ik.rows(arena);
				return rows != null && rows.getCount() == 3;
			}
		}));
		assertEquals(View.GONE, activity.findViewById(R.id.tv_publish).getVisibility());
	}
}
