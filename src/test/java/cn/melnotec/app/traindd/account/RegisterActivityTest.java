/*
 * Robolectric tests for RegisterActivity, whose two fragment pages (index 0 mobile, index 1 email)
 * share the same field and button ids. page looks up a fragment's view by its position in the
 * support fragment manager, and fill types into one of its fields. The success path asks for an
 * SMS code, reads the stored code back from the backend and registers; the refusal path covers an
 * existing account and a wrong code.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import backend.CommonEndpoints;
import backend.Db;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CompleteInfoActivity;
import cn.melnotec.app.traindd.activity.RegisterActivity;

/** 注册：手机页取验证码后注册，邮箱页直接注册；成功后记下会员并去完善资料 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"email\":\"old@a.cn\",\"password\":\"secret1\"}]}");
	}

	/** 第 index 页（0 手机、1 邮箱）的视图 */
	private View page(RegisterActivity activity, int index) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// The index is the fragment's position in the manager's list, so it assumes the pages were
		// added mobile first.
		return fragments.get(index).getView();
	}

	private void fill(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	@Test
	public void mobileRegistrationWithSmsCodeCreatesMemberAndOpensCompleteInfo() throws Exception {
		final RegisterActivity activity = TestHelper.start(RegisterActivity.class, null);
		View phone = page(activity, 0);
		fill(phone, R.id.et_register_mobile, "13900000001");
		phone.findViewById(R.id.btn_register_obtain_verification_code).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// One code row for the number shows the request reached the backend before the
				// code is read back.
				return Db.count(CommonEndpoints.VALIDATECODES, "mobile", "13900000001") == 1;
			}
		}));
		String code = (String) Db.first(CommonEndpoints.VALIDATECODES, "mobile", "13900000001").get("valiedatecode");
		fill(phone, R.id.et_register_verification_code, code);
		fill(phone, R.id.et_register_password, "pass123");
		fill(phone, R.id.et_register_password_again, "pass123");
		phone.findViewById(R.id.btn_register).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		}));
		Map<String, Object> member = Db.first(Db.MEMBERS, "mobile", "13900000001");
		assertEquals("pass123", member.get("password"));
		// The ucode saved by StatusRecordBiz must be the new member's, which is what marks the app
		// as logged in as that member.
		assertEquals(member.get("ucode"), new StatusRecordBiz(RuntimeEnvironment.getApplication()).getUcode());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registeredEmailAndWrongSmsCodeAreRefused() throws Exception {
		RegisterActivity activity = TestHelper.start(RegisterActivity.class, null);
		View email = page(activity, 1);
		fill(email, R.id.et_register_mobile, "old@a.cn");
		fill(email, R.id.et_register_password, "pass123");
		fill(email, R.id.et_register_password_again, "pass123");
		email.findViewById(R.id.btn_register).performClick();
		assertTrue(TestHelper.toast("该帐号已注册"));

		View phone = page(activity, 0);
		fill(phone, R.id.et_register_mobile, "13900000002");
		// No code was requested for 13900000002, so 000000 cannot match.
		fill(phone, R.id.et_register_verification_code, "000000");
		fill(phone, R.id.et_register_password, "pass123");
		fill(phone, R.id.et_register_password_again, "pass123");
		phone.findViewById(R.id.btn_register).performClick();
		assertTrue(TestHelper.toast("验证码错误"));
		// Zero rows confirms the refusal happened before any member was created.
		assertEquals(0, Db.count(Db.MEMBERS, "mobile", "13900000002"));
	}
}
