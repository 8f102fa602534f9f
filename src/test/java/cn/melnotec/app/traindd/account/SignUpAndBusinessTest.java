/*
 * Robolectric tests for the sign-up lists and the merchant pages, against a seed of member u1
 * (logged in), merchant u2, four courses, three sign-up records, four messages to u2 and a teacher
 * row for u2. Each test starts one screen, reads a list or text field through Account, then
 * follows a click to the next screen by capturing the started intent and building that activity
 * with Robolectric, so the bundle passed between screens is checked as well as what each screen
 * shows.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.CreateQRcodeActivity;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.traindd.activity.MyActivityListActivity;
import cn.melnotec.app.traindd.activity.MyBusinessCenterActivity;
import cn.melnotec.app.traindd.activity.MyQrCodeActivity;
import cn.melnotec.app.traindd.activity.NewMyAndHeSignUpActivity;
import cn.melnotec.app.traindd.activity.OffLineExperienceDetailActivity;
import cn.melnotec.app.traindd.fragment.MyAndHeExperienceBattalionFragment;
import cn.melnotec.app.traindd.fragment.NewOfflineFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 我的报名（入场二维码、VIP 体验营）、TA 的报名与商家：个人中心的商家数目、商家中心 */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndBusinessTest {

	@Before
	public void setUp() {
		// u1 signed up two people (小明, 小红) for course 7, and u2 signed up for course 9; course 10
		// is the only one with isprivilege 1.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\",\"status\":\"1\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"乐乐画室\",\"ismerchant\":\"1\",\"status\":\"1\"}],"
				+ "\"courses\":[{\"id\":\"7\",\"type\":\"1\",\"name\":\"周末亲子绘画\",\"address\":\"人民公园\",\"actdate\":\"6月1日\",\"userid\":\"2\"},"
				+ "{\"id\":\"8\",\"type\":\"0\",\"name\":\"素描入门\",\"userid\":\"2\"},{\"id\":\"9\",\"type\":\"1\",\"name\":\"水彩写生\",\"userid\":\"2\","
				+ "\"lablelist\":[{\"properties\":{\"id\":\"3\",\"name\":\"户外写生\"}}]},"
				+ "{\"id\":\"10\",\"type\":\"1\",\"name\":\"绘本VIP体验营\",\"descript\":\"VIP专享\",\"isprivilege\":\"1\"}],"
				+ "\"signuprecords\":[{\"actid\":\"7\",\"ucode\":\"u1\",\"surname\":\"小明\"},{\"actid\":\"7\",\"ucode\":\"u1\",\"surname\":\"小红\"},"
				+ "{\"actid\":\"9\",\"ucode\":\"u2\",\"surname\":\"别人\"}],"
				+ "\"messages\":[{\"rucode\":\"u2\",\"opttype\":\"5\",\"status\":\"0\"},{\"rucode\":\"u2\",\"opttype\":\"4\",\"status\":\"0\"},"
				+ "{\"rucode\":\"u2\",\"opttype\":\"2\",\"status\":\"0\"},{\"rucode\":\"u2\",\"opttype\":\"5\",\"status\":\"1\"}],"
				+ "\"teachers\":[{\"id\":\"4\",\"name\":\"乐乐画室\",\"tucode\":\"u2\",\"mobile\":\"13912345678\",\"desc\":\"专注少儿美术\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void signedUpActivityGivesAnEntryCodeForEachEnrolledPerson() throws Exception {
		Bundle values = new Bundle();
		values.putString("ucode", "u1");
		NewMyAndHeSignUpActivity activity = TestHelper.start(NewMyAndHeSignUpActivity.class, values);
		// Finds the first NewOfflineFragment tab and its list, which holds u1's sign-ups.
		ListView signups = Account.tab(activity, NewOfflineFragment.class, 0, R.id.lv_commend_list);
		assertTrue(Account.listShows(signups, "周末亲子绘画"));
		// 水彩写生 is absent because its sign-up record belongs to u2.
		assertTrue(!Account.listText(signups).contains("水彩写生"));

		signups.performItemClick(null, 0, 0);
		signups.getAdapter().getView(0, null, signups).findViewById(R.id.tv_activity_scan).performClick();
		Intent codes = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateQRcodeActivity.class.getName(), codes.getComponent().getClassName());
		CreateQRcodeActivity create = Robolectric.buildActivity(CreateQRcodeActivity.class, codes).setup().get();
		assertEquals("周末亲子绘画", Account.text(create, R.id.tv_activity_name));
		GridView grid = (GridView) create.findViewById(R.id.gv_create_qrcode);
		// One cell per person u1 enrolled in course 7: 小明 and 小红 give 2.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(null, 1, 1);
		Intent one = shadowOf(create).getNextStartedActivity();
		MyQrCodeActivity code = Robolectric.buildActivity(MyQrCodeActivity.class, one).setup().get();
		assertEquals("小明", Account.text(code, R.id.tv_user_name));
		assertEquals("人民公园", Account.text(code, R.id.tv_enroll_address));
	}

	@Test
	public void merchantProfileCountsWhatItPublishedAndOpensTheBusinessCenter() throws Exception {
		// Log in as the merchant so the centre shows its own business block.
		TestHelper.loggedIn("2", "u2");
		Bundle values = new Bundle();
		values.putString("ucode", "u2");
		final HisCenterActivity his = TestHelper.start(HisCenterActivity.class, values);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "乐乐画室".equals(Account.text(his, R.id.tv_my_business_name));
			}
		}));
		// The business block is visible because member 2 is seeded with ismerchant 1.
		assertEquals(View.VISIBLE, his.findViewById(R.id.ll_business).getVisibility());
		// Member 2 owns course 8 (type 0) and courses 7 and 9 (type 1); the expected counts here
		// are 1 and 0.
		assertEquals("1", Account.text(his, R.id.tv_my_business_course_num));
		assertEquals("0", Account.text(his, R.id.tv_my_business_hall_num));

		Account.click(his, R.id.ll_business);
		Intent center = shadowOf(his).getNextStartedActivity();
		// The business centre receives the teacher row's id 4, not the member id 2.
		assertEquals("4", center.getBundleExtra("initValues").getString("tid"));
		final MyBusinessCenterActivity business = Robolectric.buildActivity(MyBusinessCenterActivity.class, center).setup().get();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "乐乐画室".equals(Account.text(business, R.id.tv_username));
			}
		}));
		assertEquals("13912345678", Account.text(business, R.id.tv_userphone));
		assertEquals("专注少儿美术", Account.text(business, R.id.tv_userdescription));
		// 商家中心的未读数只算发给商家的系统消息和私信（opttype 1）
		assertEquals("2", Account.text(business, R.id.btn_business_centernum));
	}

	@Test
	public void theVipTabListsOnlyVipExperiencesAndOpensTheirDetail() throws Exception {
		// Adds a sign-up for the privilege course 10 beside u1's existing sign-up for course 7.
		Db.insert("signuprecords", Db.row("actid", "10", "ucode", "u1", "surname", "小明"));
		Bundle values = new Bundle();
		values.putString("ucode", "u1");
		NewMyAndHeSignUpActivity activity = TestHelper.start(NewMyAndHeSignUpActivity.class, values);
		ListView vips = Account.tab(activity, MyAndHeExperienceBattalionFragment.class, 0, R.id.lv_commend_list);
		assertTrue(Account.listShows(vips, "绘本VIP体验营"));
		// A single row shows course 7, which u1 also signed up for, is left out of this tab.
		assertEquals(1, vips.getAdapter().getCount());

		vips.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(OffLineExperienceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getBundleExtra("initValues").getString("courseid"));
	}

	@Test
	public void theirSignupListShowsTheMembersActivitiesWithLabels() throws Exception {
		// 看 TA 的报名：initValues 的 userid 为对方的会员 id
		Bundle values = new Bundle();
		// The screen is keyed by member id here, while the other screens take a ucode.
		values.putString("userid", "2");
		MyActivityListActivity activity = TestHelper.start(MyActivityListActivity.class, values);
		assertEquals("TA的报名", Account.text(activity, R.id.title_text));
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pulltorefreshview)).getRefreshableView();
		assertTrue(Account.listShows(list, "水彩写生"));
		// 户外写生 comes from course 9's lablelist, so labels are rendered in the rows.
		assertTrue(Account.listText(list).contains("户外写生"));
		assertTrue(!Account.listText(list).contains("周末亲子绘画"));

		// The pull-to-refresh list puts header views before the data, so the first data row sits
		// at the header count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9", detail.getBundleExtra("initValues").getString("courseid"));
	}
}
