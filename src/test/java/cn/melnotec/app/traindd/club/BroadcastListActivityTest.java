/*
 * Drives the club broadcast flow end to end: a member opens the list of a seeded club, moves to
 * the publish page, posts a broadcast, and the list is then reloaded by handing the publish result
 * back to it. The list and publish activities are started separately through TestHelper. The
 * intent captured from the list is therefore the only link between them. It supplies the publish
 * page's inputs and is later replayed as the result. The database count confirms the post was
 * stored before the list is asked to show it.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import backend.ClubScreensEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.BroadcastListActivity;
import cn.melnotec.app.traindd.activity.PublishBroadcastActivity;

/** 提升团广播：列表载入，成员发布一条后列表刷新 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastListActivityTest {

	@Before
	public void setUp() {
		// Member u1 belongs to club 1, which u2 leads, and the club already holds one broadcast by
		// u2. The first list checks look for that broadcast and for the poster's nickname,
		// resolved from the members rows.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"1\",\"ucode\":\"u1\"}],"
				+ "\"clubbroadcasts\":[{\"clubsid\":\"1\",\"ucode\":\"u2\",\"content\":\"周六读书会\"}]}");
		// Logs in as member id 1 with ucode u1, so the new broadcast is expected to be stored
		// under ucode u1.
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aMemberPublishesAndTheListReloads() throws Exception {
		// 详情页进广播列表时的 initValues
		Club club = new Club();
		club.setClubId("1");
		// Identity '2' is the viewer's role string. As in the other club tests, it goes with an
		// ordinary membership, matching the seeded clubmembers row.
		club.setIdentitys("2");
		Bundle bundle = new Bundle();
		bundle.putSerializable("club", club);
		BroadcastListActivity list = TestHelper.start(BroadcastListActivity.class, bundle);
		ListView lv = Clubs.lists(list).get(0);
		assertTrue(TestHelper.listShows(lv, "周六读书会"));
		assertTrue(TestHelper.listText(lv).contains("团长甲"));

		list.findViewById(R.id.btn_right).performClick();
		// The publish page must be opened for a result. The captured intent provides its
		// initValues bundle here and is replayed to the list at the end.
		ShadowActivity.IntentForResult publish = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(PublishBroadcastActivity.class.getName(), publish.intent.getComponent().getClassName());
		PublishBroadcastActivity page = TestHelper.start(PublishBroadcastActivity.class, publish.intent.getBundleExtra("initValues"));
		((EditText) page.findViewById(R.id.et_publish_content)).setText("下周带孩子去图书馆");
		page.findViewById(R.id.btn_publish).performClick();
		assertTrue(TestHelper.toast("发布广播成功"));
		// The page must both finish and set RESULT_OK, the same code that is later replayed to the
		// list to trigger the reload.
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(1, Db.count(ClubScreensEndpoints.CLUBBROADCASTS, "ucode", "u1", "content", "下周带孩子去图书馆"));

		// The result is replayed by hand because the two activities are not linked under the test
		// runner. The list then reloads and must show the row just counted in the database.
		shadowOf(list).receiveResult(publish.intent, Activity.RESULT_OK, null);
		assertTrue(TestHelper.listShows(lv, "下周带孩子去图书馆"));
	}
}
