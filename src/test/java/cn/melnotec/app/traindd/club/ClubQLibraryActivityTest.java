/*
 * Robolectric test of the club question library screen. The seed has one member, one club led by
 * that member and two questions tied to different clubs, and that member is logged in. The screen
 * is opened with a Club in the bundle, and the test checks that the list holds only the question
 * whose clubsid matches club "1". It then checks that the answer and rank buttons start
 * StartAnswerActivity and RankListActivity, with the club id and the "clubRank" mode in their
 * "initValues" bundles.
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
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubQLibraryActivity;
import cn.melnotec.app.traindd.activity.RankListActivity;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;

/** 提升团的题库：只列团里的题，答题和排行都按这个团 */
@RunWith(RobolectricTestRunner.class)
public class ClubQLibraryActivityTest {

	@Before
	public void setUp() {
		// The second question carries clubsid "2", which is the negative case checked after the
		// list loads.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u1\"}],"
				+ "\"ik_questions\":[{\"title\":\"绘本适合几岁\",\"clubsid\":\"1\"},{\"title\":\"别团的题\",\"clubsid\":\"2\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void theClubsQuestionsAnswerAndRank() throws Exception {
		// 详情页点 i库 时的 initValues
		Club club = new Club();
		club.setClubId("1");
		club.setClubName("亲子阅读团");
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club);
		bundle.putInt("frompage", 1);
		ClubQLibraryActivity activity = TestHelper.start(ClubQLibraryActivity.class, bundle);
		// Clubs.lists returns ListViews in view-tree order, and the first one is taken as the
		// question list.
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "绘本适合几岁"));
		assertFalse(TestHelper.listText(list).contains("别团的题"));

		activity.findViewById(R.id.iv_answer_question).performClick();
		// getNextStartedActivity removes the recorded intent from the queue, so the rank click
		// below gets its own intent and not the answer one.
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("1", answer.getBundleExtra("initValues").getString("clubid"));
		activity.findViewById(R.id.iv_rank).performClick();
		Intent rank = shadowOf(activity).getNextStartedActivity();
		assertEquals(RankListActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals("clubRank", rank.getBundleExtra("initValues").getString("rank"));
	}
}
