/*
 * Drives the app from its launcher intent through Host. It checks which screen follows the welcome
 * page, depending on the first-load flag in StatusRecordBiz, and how a saved account affects auto
 * login. Each test reseeds the backend, then changes local state through StatusRecordBiz before
 * opening the launcher intent. Screens are reached by stepping Host until a given activity class
 * is current. Shown text is read from the home fragment's view tree.
 */
package cn.melnotec.app.traindd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.activity.MainActivity;
import cn.melnotec.app.traindd.fragment.MainFragment;

/** 启动：欢迎页之后首次进入看引导页，以后直接到首页；启动时用保存的帐号自动登录。 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * One version entry of type "0" with version 3. There are two categories, the top-level "01"
	 * and its child "0101", and two topics, one with ispub "1" and one with ispub "0". The
	 * member's mobile is the one the refused-login test stores.
	 */
	private static final String SEED = "{\"versions\":[{\"type\":\"0\",\"versioncode\":\"3\"}],"
			+ "\"categories\":[{\"code\":\"01\",\"name\":\"早教\",\"pcode\":\"0\",\"type\":\"1\",\"sort\":\"1\"},"
			+ "{\"code\":\"0101\",\"name\":\"亲子游戏\",\"pcode\":\"01\",\"type\":\"2\",\"sort\":\"2\"}],"
			+ "\"raiders\":[{\"title\":\"孩子挑食怎么办\",\"pubtype\":\"0\",\"ispub\":\"1\"},"
			+ "{\"title\":\"还没发布的话题\",\"pubtype\":\"0\",\"ispub\":\"0\"}],"
			+ "\"members\":[{\"ucode\":\"u1\",\"mobile\":\"13800000001\",\"password\":\"secret\",\"status\":\"1\"}]}";

	/**
	 * A fresh Host per test, since JUnit creates a new instance of the class for each test method.
	 */
	private final Host host = new Host();
	private StatusRecordBiz biz;

	@Before
	public void setUp() {
		TestHelper.seed(SEED);
		biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
	}

	/** 桌面启动应用的 intent */
	private static Intent launch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent;
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageLeadsToMain() throws Exception {
		host.open(launch());
		FirstInViewImg guide = host.runUntil(FirstInViewImg.class, 10000);
		assertNotNull("guide not shown", guide);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_enter_first);
		Button start = (Button) guide.findViewById(R.id.startBtn);
		// The start button is hidden until the last page. No step runs between setCurrentItem and
		// the next check, so the button must be revealed synchronously by the page change.
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, start.getVisibility());

		start.performClick();
		// Only 1000 ms (10 steps), since the click should start MainActivity within the next few
		// steps.
		assertNotNull("main not reached", host.runUntil(MainActivity.class, 1000));
		// Finishing the guide clears the first-load flag, which is what later launches test.
		assertFalse(biz.getFirstLoadTag());
	}

	@Test
	public void laterRunGoesStraightToTheHomeTabShowingWhatItLoaded() throws Exception {
		// With the flag already false, the welcome page is expected to skip the guide.
		biz.setFirstLoadTag(false);
		host.open(launch());
		final MainActivity main = host.runUntil(MainActivity.class, 10000);
		assertNotNull("main not reached", main);
		// opened lists every activity Host started, so this proves no guide or other screen came
		// in between.
		assertEquals(Arrays.asList(WelcomeActivity.class.getName(), MainActivity.class.getName()), host.opened);
		final Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
		assertTrue(home instanceof MainFragment);

		// 分类由下载服务存进本地库，热门话题来自后台，只有已发布的
		assertTrue(host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				String shown = texts(home.getView());
				return shown.contains("|早教|") && shown.contains("|孩子挑食怎么办|");
			}
		}, 5000));
		// Checked after the wait succeeded: the unpublished topic (ispub "0") must not be on the
		// home tab.
		assertFalse(texts(home.getView()).contains("还没发布的话题"));
		// The child category "0101" must not appear either, only the top-level one.
		assertFalse(texts(home.getView()).contains("亲子游戏"));
	}

	@Test
	public void autoLoginThatTheServerRefusesLogsTheUserOut() throws Exception {
		biz.setFirstLoadTag(false);
		biz.setUserName("13800000001");
		// A password that does not match the seeded member, together with a stored ucode, so the
		// automatic login is refused.
		biz.setPassword("changed-elsewhere");
		biz.setUcode("u1");
		host.open(launch());
		assertNotNull("main not reached", host.runUntil(MainActivity.class, 10000));
		// A refused auto login empties the stored ucode and password, yet the app still reaches
		// MainActivity.
		assertEquals("", biz.getUcode());
		assertEquals("", biz.getPassword());
	}

	/** 视图树里显示着的文字，每段前后加 | */
	static String texts(View view) {
		// Starts with a bar and adds one after each text, so every text is enclosed: texts "a" and
		// "b" give "|a|b|".
		StringBuilder text = new StringBuilder("|");
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A null view gives nothing, so a fragment without a view yields just "|". Only the view's
		// own visibility is checked.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
