/*
 * Tests signing up for SEED's course 1 and the local sign form. fill opens SignActivity, enters a
 * name and phone, and taps add once. The tests then submit with the right header button and check
 * the activity result, the stored records, the course counter and the signup list. Other paths
 * check the refusal toast and the phone length check, and the last test checks the local form's
 * greeting.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.SiginNameActivity;
import cn.melnotec.app.traindd.activity.SignActivity;
import cn.melnotec.app.traindd.activity.SignListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 报名：表单送到服务器、人数加到活动上、名单里看得到；结束的活动不可报名；本地报名表单的提示。 */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed(ActivityDetailActivityTest.SEED);
	}

	/**
	 * A single tap on add brings the head count to 2, which the later assertions on signnum and
	 * signupnum rely on.
	 */
	private SignActivity fill(String courseid, String name) {
		SignActivity a = TestHelper.start(SignActivity.class, Screens.bundle("courseid", courseid));
		((EditText) a.findViewById(R.id.et_username)).setText(name);
		((EditText) a.findViewById(R.id.et_userphone)).setText("13900000001");
		a.findViewById(R.id.btn_add_number).performClick();
		return a;
	}

	@Test
	public void signUpIsStoredCountedAndListed() throws Exception {
		Screens.login("7", "u7", "13800000007");
		final SignActivity a = fill("1", "乐乐");
		a.findViewById(R.id.btn_right).performClick();
		// The submission is asynchronous and the screen closes on success, so poll for finishing.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The caller receives the number signed up on this form, 2.
		assertEquals(2, shadowOf(a).getResultIntent().getBundleExtra("initValues").getInt("signupnum"));
		assertEquals(1, Db.count("signuprecords", "actid", "1", "surname", "乐乐", "signnum", "2", "ucode", "u7"));
		// Course 1's signupnum becomes "5": 3 from SEED plus the 2 just added.
		assertEquals("5", Db.find("courses", "1").get("signupnum"));

		final SignListActivity list = TestHelper.start(SignListActivity.class, Screens.bundle("courseid", "1"));
		// PullToRefreshListView wraps an inner ListView, and rows are counted on that inner list.
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_enroll_list)).getRefreshableView();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.rows(lv) == 1;
			}
		});
		// Measuring and laying out the list in a 480x800 frame gives it row views, so
		// findViewsWithText can reach the rows.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		// The row shows the member's nickname from SEED, not the name typed on the form.
		assertTrue(Screens.withText(list, "乐乐妈") != null);
	}

	@Test
	public void endedActivityRefusesSignUpAndFormChecksPhone() throws Exception {
		// The stored row is changed in place; with status "3" the server refuses the signup.
		Db.find("courses", "1").put("status", "3");
		final SignActivity a = fill("1", "乐乐");
		a.findViewById(R.id.btn_right).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "此活动不可报名".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// No record is stored after the refusal.
		assertEquals(0, Db.count("signuprecords"));

		((EditText) a.findViewById(R.id.et_userphone)).setText("123");
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(a.getString(R.string.mobile_length_limit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localSignFormGreetsWithHeadCount() {
		SiginNameActivity a = TestHelper.start(SiginNameActivity.class, null);
		((EditText) a.findViewById(R.id.sign_name)).setText("王");
		((EditText) a.findViewById(R.id.sign_phone)).setText("13900000001");
		a.findViewById(R.id.sign_add).performClick();
		// One tap on add shows a count of 2.
		assertEquals("2", ((TextView) a.findViewById(R.id.sign_number)).getText().toString());
		a.findViewById(R.id.sign_women).performClick();
		a.findViewById(R.id.sign_bt_name).performClick();
		// Choosing women makes the greeting use "女士" and repeats the count.
		assertEquals("你好！王女士你的报名人数：2", ShadowToast.getTextOfLatestToast());
	}
}
