/*
 * Exercises both password paths against seeded members 1 and 2. Forgot-password requests a code
 * for the account passed as userName and waits until exactly one validate code row with opttype 2
 * exists for it. It then submits a rejected code, followed by the stored code. Update-password
 * logs in as u1 and submits the old password and the new one typed twice. Success is judged by the
 * password stored in the members table; a change must also clear the stored ucode and start
 * LoginActivity.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Bundle;
import backend.CommonEndpoints;
import backend.Db;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ForgetPasswordActivity;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.traindd.activity.UpdatePasswordActivity;

/** 找回密码（验证码）与修改密码（原密码）：新密码存到服务器 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"mobile\":\"13800000001\",\"password\":\"secret1\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"email\":\"two@a.cn\",\"password\":\"secret2\"}]}");
	}

	/**
	 * Counts validate code rows with opttype 2 for the account and returns true only at exactly
	 * one. The column is named mobile, but the forgot-password test passes an email.
	 */
	private static Callable<Boolean> codeSentTo(final String account) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Db.count(CommonEndpoints.VALIDATECODES, "mobile", account, "opttype", "2") == 1;
			}
		};
	}

	/**
	 * The code button is clicked at once. The caller must wait on codeSentTo before reading the
	 * code from the store.
	 */
	private ForgetPasswordActivity forget(String account) throws Exception {
		Bundle initValues = new Bundle();
		initValues.putString("userName", account);
		ForgetPasswordActivity activity = TestHelper.start(ForgetPasswordActivity.class, initValues);
		Account.click(activity, R.id.btn_forget_pass_obtain_verification_code);
		return activity;
	}

	/**
	 * The same new password goes into both fields, so only the code check and the old-password
	 * check are exercised here.
	 */
	private void submit(ForgetPasswordActivity activity, String code, String password) {
		Account.type(activity, R.id.et_forget_pass_verification_code, code);
		Account.type(activity, R.id.et_forget_pass_password, password);
		Account.type(activity, R.id.et_forget_pass_password_again, password);
		Account.click(activity, R.id.btn_submit);
	}

	@Test
	public void forgottenPasswordIsResetWithTheEmailedCode() throws Exception {
		final ForgetPasswordActivity activity = forget("two@a.cn");
		assertTrue(TestHelper.until(codeSentTo("two@a.cn")));
		// The first submit is expected to fail with the code error toast and leave the form open.
		// The real code is then read from the valiedatecode column of the stored row.
		submit(activity, "000000", "newpass2");
		assertTrue(TestHelper.toast("验证码错误"));
		submit(activity, (String) Db.first(CommonEndpoints.VALIDATECODES, "mobile", "two@a.cn").get("valiedatecode"),
				"newpass2");
		assertTrue(TestHelper.toast("密码修改成功！"));
		assertTrue(activity.isFinishing());
		assertEquals("newpass2", Db.find(Db.MEMBERS, "2").get("password"));
	}

	@Test
	public void unknownMobileGetsNoCode() throws Exception {
		// An unregistered mobile gets a toast and no validate code row at all, so the count over
		// the whole table is 0.
		forget("13900000009");
		assertTrue(TestHelper.toast("该手机号尚未注册"));
		assertEquals(0, Db.count(CommonEndpoints.VALIDATECODES));
	}

	/**
	 * Sets the login to member 1, whose stored password both update tests compare against.
	 */
	private UpdatePasswordActivity update(String oldPass, String newPass) {
		TestHelper.loggedIn("1", "u1");
		UpdatePasswordActivity activity = TestHelper.start(UpdatePasswordActivity.class, null);
		Account.type(activity, R.id.et_old_pass, oldPass);
		Account.type(activity, R.id.et_new_pass, newPass);
		Account.type(activity, R.id.et_affirm_new_pass, newPass);
		Account.click(activity, R.id.btn_right);
		return activity;
	}

	@Test
	public void changedPasswordIsStoredAndUserLogsInAgain() throws Exception {
		final UpdatePasswordActivity activity = update("secret1", "newpass1");
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		}));
		assertEquals("newpass1", Db.find(Db.MEMBERS, "1").get("password"));
		// After a change, the ucode in StatusRecordBiz reads empty and LoginActivity is started,
		// so the member has to log in again.
		assertEquals("", new StatusRecordBiz(RuntimeEnvironment.getApplication()).getUcode());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void wrongOldPasswordKeepsThePassword() throws Exception {
		// A wrong old password gives the old_password_error toast and leaves member 1's stored
		// password unchanged.
		update("nottheone", "newpass1");
		assertTrue(TestHelper.toast(RuntimeEnvironment.getApplication().getString(R.string.old_password_error)));
		assertEquals("secret1", Db.find(Db.MEMBERS, "1").get("password"));
	}
}
