/*
 * Tests enrolment in a PK through EnrollPKActivity. pkBundle builds the values PKActivity passes
 * on, and fill types the name and the viewpoint. The first test goes from the PK page to the form,
 * backs out, opens the form again and submits. It then hands the form's result to the PK page by
 * hand and expects the publish button gone and one arena row. The second test starts the form on
 * its own to check the picture rule and the refusal of a second entry.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import backend.Db;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.EnrollPKActivity;
import cn.melnotec.app.traindd.activity.PKActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 团员从 PK 页“我要PK”报名：填姓名、观点、配图后提交，擂台上出现；缺图和重复报名被拒 */
@RunWith(RobolectricTestRunner.class)
public class EnrollPKActivityTest {

	@Before
	public void setUp() {
		// One PK, id 3 in club 9, with an end time that has not passed, so the page offers
		// enrolment.
		Ik.seed("\"pk_activities\":[{\"id\":\"3\",\"clubsid\":\"9\",\"name\":\"谁是朗读王\",\"descript\":\"读一首诗\",\"endtime\":\"2099-12-31\",\"icons\":\"a.jpg\"}]");
		TestHelper.loggedIn("1", "u1");
	}

	/** PKActivity 给 EnrollPKActivity 的 initValues */
	private static Bundle pkBundle() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubId", "9");
		bundle.putSerializable("identitys", "2");
		bundle.putSerializable("pkId", "3");
		bundle.putSerializable("endtime", "2099-12-31");
		return bundle;
	}

	private static void fill(EnrollPKActivity form) {
		((EditText) form.findViewById(R.id.enroll_pkname)).setText("明明");
		((EditText) form.findViewById(R.id.pk_opinion)).setText("我读得最有感情");
	}

	@Test
	public void memberEnrollsWithAPictureAndAppearsInTheArena() throws Exception {
		final PKActivity pkActivity = TestHelper.start(PKActivity.class, pkBundle());
		// The test waits for tv_publish to become visible before clicking it.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return pkActivity.findViewById(R.id.tv_publish).getVisibility() == View.VISIBLE;
			}
		}));
		pkActivity.findViewById(R.id.tv_publish).performClick();
		Intent started = Ik.next(pkActivity);
		EnrollPKActivity form = TestHelper.follow(started);
		// 不报名就返回：“我要PK”还在
		form.onBackPressed();
		// Going back without submitting still produces a result, and that result must leave the
		// publish button showing.
		shadowOf(pkActivity).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals(View.VISIBLE, pkActivity.findViewById(R.id.tv_publish).getVisibility());
		pkActivity.findViewById(R.id.tv_publish).performClick();
		started = Ik.next(pkActivity);
		form = TestHelper.follow(started);
		fill(form);
		Ik.pickPicture(form, R.id.iv_enroll_icon);
		// Picking a picture shows its delete button and opens the next picture slot.
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_enroll_del).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.iv_enroll_icon1).getVisibility());
		form.findViewById(R.id.btn_commit).performClick();
		assertTrue(TestHelper.toast("报名成功"));
		assertTrue(form.isFinishing());
		// The entry is looked up by PK id and the user code from setUp. Its clubsid must come from
		// the bundle's clubId.
		Map<String, Object> entry = Db.first(KnowledgeScreensEndpoints.PK_MEMBERS, "pkactid", "3", "pkucode", "u1");
		assertNotNull(entry);
		assertEquals("明明", entry.get("pkname"));
		assertEquals("9", entry.get("clubsid"));
		assertEquals("我读得最有感情", entry.get("viewpoint"));
		assertEquals(1, String.valueOf(entry.get("icons")).split(",").length);

		// 报名页关闭后回到 PK 页：转到擂台并刷新
		shadowOf(pkActivity).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// After a successful enrolment, the publish button is gone and the arena list is expected
		// to hold just the new entry.
		assertEquals(View.GONE, pkActivity.findViewById(R.id.tv_publish).getVisibility());
		final PullToRefreshListView arena = (PullToRefreshListView) pkActivity.findViewById(R.id.lv_pk_arena_list);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = Ik.rows(arena);
				return rows != null && rows.getCount() == 1;
			}
		}));
	}

	@Test
	public void enrollingNeedsAPictureAndOnlyOnce() throws Exception {
		EnrollPKActivity form = TestHelper.start(EnrollPKActivity.class, pkBundle());
		fill(form);
		form.findViewById(R.id.btn_commit).performClick();
		assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());

		// 选了图又删掉，仍是没有图
		Ik.pickPicture(form, R.id.iv_enroll_icon);
		// Deleting the only picture returns the form to having none, so the same refusal repeats
		// and nothing is stored.
		form.findViewById(R.id.btn_enroll_del).performClick();
		form.findViewById(R.id.btn_commit).performClick();
		assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Db.count(KnowledgeScreensEndpoints.PK_MEMBERS));

		// 已报过名的会员再报：服务器拒绝
		Db.insert(KnowledgeScreensEndpoints.PK_MEMBERS, Db.row("pkactid", "3", "pkucode", "u1", "pkname", "明明", "icons", "c.jpg", "pknum", "0"));
		Ik.pickPicture(form, R.id.iv_enroll_icon);
		form.findViewById(R.id.btn_commit).performClick();
		assertTrue(TestHelper.toast("报名失败"));
		assertFalse(form.isFinishing());
		assertEquals(1, Db.count(KnowledgeScreensEndpoints.PK_MEMBERS));
	}
}
