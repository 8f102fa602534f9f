package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.widget.GridView;
import backend.ClubEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubMemberListActivity;

/** 提升团成员：团长设管理员、踢出成员 */
@RunWith(RobolectricTestRunner.class)
public class ClubMemberListActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"},{\"id\":\"3\",\"ucode\":\"u3\",\"nickname\":\"小红\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"1\",\"ucode\":\"u1\"},{\"clubsid\":\"1\",\"ucode\":\"u3\"}]}");
		TestHelper.loggedIn("2", "u2");
	}

	@Test
	public void theLeaderSetsAManagerAndKicksAMember() throws Exception {
		// 详情页进成员列表时的 initValues
		Club club = new Club();
		club.setClubId("1");
		club.setClubName("亲子阅读团");
		club.setIdentitys("1");
		club.setMemberNum("3");
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club);
		ClubMemberListActivity activity = TestHelper.start(ClubMemberListActivity.class, bundle);
		final GridView grid = (GridView) activity.findViewById(R.id.gv_club_allper);
		// 团长、两个成员，再加邀请和设管理员两格
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 5;
			}
		}));

		activity.findViewById(R.id.tv_setting_manager).performClick();
		grid.performItemClick(null, 1, 1);
		activity.findViewById(R.id.tv_confirm).performClick();
		assertTrue(TestHelper.toast("设置管理员成功"));
		assertEquals("3", Db.first(ClubEndpoints.CLUBMEMBERS, "ucode", "u1").get("identitys"));
		assertEquals("2", Db.first(ClubEndpoints.CLUBMEMBERS, "ucode", "u3").get("identitys"));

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
}
