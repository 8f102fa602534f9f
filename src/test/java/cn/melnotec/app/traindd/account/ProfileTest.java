/*
 * Robolectric tests for the profile screens, each run against the in-memory backend seeded in
 * setUp with logged-in member 1 and two hobby categories. Every test opens one screen with
 * TestHelper.start and an initValues bundle, drives its widgets through Account, then checks
 * either the stored member row or what the screen hands on: the next activity started, or the
 * result bundle returned to the caller. Network work finishes asynchronously, so checks poll with
 * TestHelper.until instead of asserting straight after a click.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import backend.CommonEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.BindingMobileActivity;
import cn.melnotec.app.traindd.activity.ChildResActivity;
import cn.melnotec.app.traindd.activity.CompleteInfoActivity;
import cn.melnotec.app.traindd.activity.HobbyActivity;
import cn.melnotec.app.traindd.activity.MainActivity;

/** 完善资料及它打开的页面：资料、成长信息存到服务器，爱好和绑定手机交回资料页 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		// Member 1 already owns mobile 13800000001 and child birthday 2010-01-01; later tests read
		// both values back or rely on them.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"mobile\":\"13800000001\",\"nickname\":\"小明妈妈\",\"sex\":\"2\",\"childbirthday\":\"2010-01-01\"}],"
				+ "\"categories\":[{\"code\":\"c1\",\"name\":\"绘画\",\"type\":\"1\",\"sort\":\"1\"},{\"code\":\"c2\",\"name\":\"游泳\",\"type\":\"1\",\"sort\":\"2\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	/**
	 * Wraps isFinishing in a Callable so TestHelper.until can poll it, because the save only ends
	 * the screen after the backend replies.
	 */
	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	@Test
	public void editedInfoIsSavedAndLeadsBackToMain() throws Exception {
		// The map is the profile the caller hands over; the screen prefills its fields from it, as
		// the next two assertions check.
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("nickname", "小明妈妈");
		info.put("binding_mobile", "13800000001");
		Bundle initValues = new Bundle();
		// With frompage 0, a successful save opens MainActivity, which the last assertion checks.
		initValues.putInt("frompage", 0);
		// The cast is needed because Bundle.putSerializable takes a Serializable, which HashMap is
		// and the Map interface is not.
		initValues.putSerializable("info", (HashMap<String, Object>) info);
		CompleteInfoActivity activity = TestHelper.start(CompleteInfoActivity.class, initValues);
		assertEquals("小明妈妈", Account.text(activity, R.id.et_complete_info_nickname));
		assertEquals("13800000001", Account.text(activity, R.id.tv_complete_info_binding_mobile));
		Account.type(activity, R.id.et_complete_info_nickname, "小明爸爸");
		Account.type(activity, R.id.et_complete_info_signature, "天天向上");
		Account.type(activity, R.id.et_complete_info_email, "dad@a.cn");
		Account.click(activity, R.id.btn_right);
		// Wait until the screen closes before reading the row, so the assertions see the saved
		// values.
		assertTrue(TestHelper.until(finishing(activity)));
		Map<String, Object> member = Db.find(Db.MEMBERS, "1");
		assertEquals("小明爸爸", member.get("nickname"));
		assertEquals("天天向上", member.get("signature"));
		assertEquals("dad@a.cn", member.get("email"));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void badEmailIsRefusedBeforeSaving() throws Exception {
		// No initValues, so the form starts empty and only the malformed email is typed.
		CompleteInfoActivity activity = TestHelper.start(CompleteInfoActivity.class, null);
		Account.type(activity, R.id.et_complete_info_email, "not-an-email");
		Account.click(activity, R.id.btn_right);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.complete_info_email_hint),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Member 1 was seeded without an email, so null here shows nothing was sent.
		assertEquals(null, Db.find(Db.MEMBERS, "1").get("email"));
	}

	@Test
	public void bindingMobileChecksTheSmsCodeAndHandsTheMobileBack() throws Exception {
		Bundle initValues = new Bundle();
		initValues.putString("bindingMobile", "13800000001");
		BindingMobileActivity activity = TestHelper.start(BindingMobileActivity.class, initValues);
		Account.type(activity, R.id.ev_binding_mobile_val, "13900000005");
		Account.click(activity, R.id.tv_get_binding_mobile_verify_code);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// A row with opttype 3 for the new number shows that the screen requested a
				// binding code from the backend.
				return Db.count(CommonEndpoints.VALIDATECODES, "mobile", "13900000005", "opttype", "3") == 1;
			}
		}));
		// The condition is always false, so this is only a pause; the next step expects code
		// 000000 to be reported as expired.
		TestHelper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 300);
		Account.type(activity, R.id.ev_binding_mobile_verify_code, "000000");
		Account.click(activity, R.id.btn_right);
		assertEquals("验证码已失效，请重新获取", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The real code is read from the stored row; the column name valiedatecode is spelled as
		// the backend stores it.
		Account.type(activity, R.id.ev_binding_mobile_verify_code,
				(String) Db.first(CommonEndpoints.VALIDATECODES, "mobile", "13900000005").get("valiedatecode"));
		// 取码后改了号码：验证码对不上新号码，不绑定
		Account.type(activity, R.id.ev_binding_mobile_val, "13900000006");
		// The code was issued for 13900000005, so submitting with 13900000006 must leave the
		// screen open.
		Account.click(activity, R.id.btn_right);
		assertFalse(activity.isFinishing());
		Account.type(activity, R.id.ev_binding_mobile_val, "13900000005");
		Account.click(activity, R.id.btn_right);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The bound number comes back under the key bangdingMobile, not the bindingMobile key used
		// on the way in.
		assertEquals("13900000005", shadowOf(activity).getResultIntent().getBundleExtra("initValues")
				.getString("bangdingMobile"));
	}

	@Test
	public void mobileOfAnotherMemberCannotBeBound() throws Exception {
		BindingMobileActivity activity = TestHelper.start(BindingMobileActivity.class, null);
		Account.type(activity, R.id.ev_binding_mobile_val, "13800000001");
		Account.click(activity, R.id.tv_get_binding_mobile_verify_code);
		// 13800000001 already belongs to member 1 in the seed, so the request is refused with a
		// toast before any code is issued.
		assertTrue(TestHelper.toast(RuntimeEnvironment.getApplication().getString(R.string.binding_mobile_is_exist)));
	}

	@Test
	public void childInfoIsLoadedAndSaved() throws Exception {
		Bundle initValues = new Bundle();
		initValues.putInt("type", 1);
		final ChildResActivity activity = TestHelper.start(ChildResActivity.class, initValues);
		// 会员详情到达后，孩子的生日显示出来
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// The birthday shown comes from member 1's stored childbirthday, so matching it
				// proves the member details have arrived.
				return "2010-01-01".equals(Account.text(activity, R.id.tv_child_year_val));
			}
		}));
		((CheckBox) activity.findViewById(R.id.cb_complete_info_child_0)).setChecked(true);
		// 日期弹窗选好的日子写在这里
		((TextView) activity.findViewById(R.id.tv_child_year_val)).setText("2012-05-01");
		Account.click(activity, R.id.tv_complete_change);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "2012-05-01".equals(Db.find(Db.MEMBERS, "1").get("childbirthday"));
			}
		}));
		Map<String, Object> member = Db.find(Db.MEMBERS, "1");
		// Checking child box 0 is expected to store childsex 1, while the parent's own sex stays
		// at its seeded 2.
		assertEquals("1", member.get("childsex"));
		assertEquals("2", member.get("sex"));
		// Saving the child's details also sets grow_flag to 1 and moves on to
		// CompleteInfoActivity.
		assertEquals("1", member.get("grow_flag"));
		assertEquals(CompleteInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void hobbiesComeFromTheDownloadedCategoriesAndGoBackChosen() throws Exception {
		Bundle initValues = new Bundle();
		// c2 is passed in as already chosen, so the result must keep it ahead of anything picked
		// on this screen.
		initValues.putString("categorypcodes", "c2");
		final HobbyActivity activity = TestHelper.start(HobbyActivity.class, initValues);
		// 本地还没有分类：界面启动下载服务，宿主运行它
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// Robolectric does not run started services itself, so the test creates DownloadService
		// with the captured intent and runs one start command.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		final GridView grid = (GridView) activity.findViewById(R.id.gv_hobby);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// Two cells means both seeded categories are now local and shown.
				return grid.getAdapter().getCount() == 2;
			}
		}));
		grid.performItemClick(null, 0, 0);
		Account.click(activity, R.id.btn_right);
		Bundle chosen = shadowOf(activity).getResultIntent().getBundleExtra("initValues");
		// Item 0 is c1 (绘画, sort 1); it is appended after the preset c2, giving codes c2,c1 and
		// names 游泳 绘画 in the same order.
		assertEquals("c2,c1", chosen.getString("categorypcodes"));
		assertEquals("游泳 绘画", chosen.getString("categorynames"));
	}
}
