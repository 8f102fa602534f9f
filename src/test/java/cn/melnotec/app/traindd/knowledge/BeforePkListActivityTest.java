/*
 * Checks the earlier-PK list opened from a PK intro page, and that picking a row opens that PK. Of
 * the four PK rows passed to Ik.seed, three are in club 9, and the list opened from PK 3 must show
 * only PKs 2 and 1, newest first. Clicking PK 1 then opens a new PKActivity. The test starts
 * PKActivity with the club bundle and follows each started intent to the next screen. It checks
 * the list rows, then the bundle that the last screen receives.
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
import android.widget.ListAdapter;
import android.widget.TextView;
import cn.melnotec.app.entiy.PkContent;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.BeforePkListActivity;
import cn.melnotec.app.traindd.activity.PKActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** PK 介绍里的“往期PK”：同一提升团的其他 PK，点一行打开那一期的 PK 页 */
@RunWith(RobolectricTestRunner.class)
public class BeforePkListActivityTest {

	@Before
	public void setUp() {
		// Only PK 2 and PK 1 are expected in the list. PK 4 belongs to club 7, and PK 3 is the PK
		// the list is opened from. PK 2's later createtime puts it ahead of PK 1.
		Ik.seed("\"pk_activities\":["
				+ "{\"id\":\"1\",\"clubsid\":\"9\",\"name\":\"谁是朗读王\",\"descript\":\"读诗\",\"endtime\":\"2020-01-10\",\"icons\":\"a.jpg\",\"sicons\":\"sa.jpg\",\"createtime\":\"2020-01-01 08:00:00\"},"
				+ "{\"id\":\"2\",\"clubsid\":\"9\",\"name\":\"跳绳大赛\",\"descript\":\"跳绳\",\"endtime\":\"2020-03-10\",\"icons\":\"b.jpg\",\"sicons\":\"sb.jpg\",\"createtime\":\"2020-03-01 08:00:00\"},"
				+ "{\"id\":\"3\",\"clubsid\":\"9\",\"name\":\"画画比赛\",\"descript\":\"画\",\"endtime\":\"2099-12-31\",\"icons\":\"c.jpg\",\"createtime\":\"2026-01-01 08:00:00\"},"
				+ "{\"id\":\"4\",\"clubsid\":\"7\",\"name\":\"别团的PK\",\"descript\":\"无\",\"endtime\":\"2099-12-31\",\"icons\":\"d.jpg\"}]");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void listsEarlierPksOfTheClubAndOpensOne() throws Exception {
		// 团员在 PK 介绍页点“往期PK”
		Bundle club = new Bundle();
		club.putSerializable("clubId", "9");
		// identitys "2" is checked again on the opened PK page, which shows that it is carried
		// through both screens unchanged.
		club.putSerializable("identitys", "2");
		club.putSerializable("pkId", "3");
		club.putSerializable("endtime", "2099-12-31");
		PKActivity current = TestHelper.start(PKActivity.class, club);
		current.findViewById(R.id.tv_pk_before).performClick();
		BeforePkListActivity before = TestHelper.follow(Ik.next(current));
		assertEquals("往期PK", ((TextView) before.findViewById(R.id.tv_title)).getText().toString());

		final PullToRefreshListView list = (PullToRefreshListView) before.findViewById(R.id.lv_common_list);
		// The condition allows the adapter to be null at first. Requiring exactly two rows before
		// going on keeps the later getItem calls from reading an empty or missing adapter.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = Ik.rows(list);
				return rows != null && rows.getCount() == 2;
			}
		}));
		PkContent newest = (PkContent) Ik.rows(list).getItem(0);
		assertEquals("跳绳大赛", newest.getPkTitle());
		// The expected icon is the sicons value rather than icons, so the row uses the small
		// picture when one is given.
		assertEquals("sb.jpg", newest.getPkIcon());
		assertEquals("谁是朗读王", ((PkContent) Ik.rows(list).getItem(1)).getPkTitle());

		// Position 1 is the second row, PK 1, so the opened page must end up showing that PK's
		// title.
		list.getRefreshableView().performItemClick(null, 1, 1);
		final PKActivity old = TestHelper.follow(Ik.next(before));
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "谁是朗读王".equals(((TextView) old.findViewById(R.id.tv_pk_title)).getText().toString());
			}
		}));
		Bundle opened = old.getIntent().getBundleExtra("initValues");
		// pkId and endtime come from the clicked row, while clubId and identitys are the values
		// the list page itself was started with.
		assertEquals("1", opened.getString("pkId"));
		assertEquals("2020-01-10", opened.getString("endtime"));
		assertEquals("9", opened.getString("clubId"));
		assertEquals("2", opened.getString("identitys"));
	}
}
