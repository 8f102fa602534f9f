/*
 * Fills in the login form and checks how the app reacts to the server's answer. A correct mobile
 * and password leave the member's ucode, id, merchant flag and mobile in StatusRecordBiz and close
 * the activity. A wrong password or a stopped account only produces a toast. Each call to the
 * login helper starts a fresh activity, so one test can try several accounts in turn.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.LoginActivity;

/** 登录：帐号与密码送到服务器，成功时记下会员并关闭，失败时提示原因 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		// Member 7 logs in by mobile, with status 1 and merchant flag 1. Member 8 logs in by email
		// and has status 0, and the second test expects that account to get the user_stop message.
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"mobile\":\"13800000007\",\"password\":\"secret7\",\"status\":\"1\",\"ismerchant\":\"1\"},"
				+ "{\"id\":\"8\",\"ucode\":\"u8\",\"email\":\"stop@a.cn\",\"password\":\"secret8\",\"status\":\"0\"}]}");
	}

	private LoginActivity login(String account, String password) {
		LoginActivity activity = TestHelper.start(LoginActivity.class, null);
		Account.type(activity, R.id.et_login_username, account);
		Account.type(activity, R.id.et_login_password, password);
		Account.click(activity, R.id.btn_login);
		return activity;
	}

	@Test
	public void loginStoresMemberAndFinishes() throws Exception {
		final LoginActivity activity = login("13800000007", "secret7");
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		}));
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		assertEquals("u7", biz.getUcode());
		assertEquals("7", biz.getUserid());
		assertEquals("1", biz.getIsmerchant());
		assertEquals("13800000007", biz.getMobile());
	}

	@Test
	public void wrongPasswordAndStoppedUserAreTold() throws Exception {
		// The two attempts run on separate activities, and each toast is checked right after its
		// own attempt.
		login("13800000007", "wrong77");
		assertTrue(TestHelper.toast("用户名或密码错误"));
		login("stop@a.cn", "secret8");
		assertTrue(TestHelper.toast(RuntimeEnvironment.getApplication().getString(R.string.user_stop)));
	}

	@Test
	public void shortPasswordIsRefusedBeforeAnyRequest() throws Exception {
		// A five-character password gets the password_length_limit toast and the activity stays
		// open. The test reads the latest toast at once, with no polling, so the click must show
		// that toast synchronously.
		LoginActivity activity = login("13800000007", "12345");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_length_limit),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}
}
