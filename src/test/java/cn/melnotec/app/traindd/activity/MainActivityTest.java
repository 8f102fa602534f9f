/*
 * Tests MainActivity itself: the initValues flag picks the shown tab, the "my" tab shows the
 * member and an unread mark, the publish panel hides the tab bar, and home rows open their
 * targets. Most tests start the screen with the local start(flag) after setUp has stored u1 as
 * logged in. The home tests reseed and go through Tabs.open instead. shown finds which fragment
 * currently fills the content frame.
 */
package cn.melnotec.app.traindd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.AddFragment;
import cn.melnotec.app.traindd.fragment.MainFragment;
import cn.melnotec.app.traindd.fragment.MyFragment;

/** 主界面：initValues 的 flag 选标签，“我的”标签显示会员和未读标记，发布面板打开时收起标签栏。 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Of the two messages to u1, only the one with status "0" is unread, which drives the
		// unread mark.
		TestHelper.seed("{\"members\":[{\"ucode\":\"u1\",\"mobile\":\"13800000001\",\"nickname\":\"小雨妈妈\",\"status\":\"1\"}],"
				+ "\"messages\":[{\"rucode\":\"u1\",\"sucode\":\"u2\",\"opttype\":\"2\",\"status\":\"0\",\"content\":\"你好\"},"
				+ "{\"rucode\":\"u1\",\"opttype\":\"3\",\"status\":\"1\",\"content\":\"已读的系统消息\"}]}");
		// u1 is logged in directly by writing ucode and userid through StatusRecordBiz, as a login
		// would.
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		biz.setUcode("u1");
		biz.setUserid("1");
	}

	/**
	 * Builds the intent the app uses, with the tab flag inside an initValues bundle. setup() takes
	 * the activity through create, start and resume.
	 */
	private static MainActivity start(int flag) {
		Bundle initValues = new Bundle();
		initValues.putInt("flag", flag);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("initValues", initValues);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void flagThreeOpensTheMyTabWithTheMemberAndItsUnreadMark() throws Exception {
		// Flag 3 selects the "my" tab.
		final MainActivity main = start(3);
		assertTrue(shown(main) instanceof MyFragment);

		final TextView mark = (TextView) main.findViewById(R.id.tv_tab_item_my_update);
		// The nickname and mark arrive after loading, so the test polls for up to 5000 ms.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小雨妈妈".equals(((TextView) main.findViewById(R.id.tv_my_nickname)).getText().toString())
						&& mark.getVisibility() == View.VISIBLE;
			}
		}, 5000));
		// Only one of the two seeded messages is unread, so the mark shows "1".
		assertEquals("1", mark.getText().toString());
	}

	@Test
	public void publishPanelHidesTheTabBarUntilItIsClosed() {
		MainActivity main = start(0);
		View tabBar = main.findViewById(R.id.ll_main_tabhost);
		assertTrue(shown(main) instanceof MainFragment);

		main.findViewById(R.id.tv_tab_item_add).performClick();
		// Idling the main looper lets the fragment change and tab bar change run before they are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tabBar.getVisibility());
		assertTrue(shown(main) instanceof AddFragment);

		// 点面板的空白处关闭它，回到原来的标签
		main.findViewById(R.id.rl_publish_root).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the panel brings the tab bar back, and the tab that was shown before the panel
		// returns.
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		assertTrue(shown(main) instanceof MainFragment);
	}

	@Test
	public void aHomeBannerOpensItsOwnPageInTheInAppBrowser() throws Exception {
		String page = RequestConstant.baseUrl + "views/summer.html?id=7";
		// A pubtheme of type "2" carrying a URL becomes a home banner that opens that exact URL.
		TestHelper.seed("{\"pubthemes\":[{\"type\":\"2\",\"name\":\"暑期班\",\"url\":\"" + page + "\"}]}");
		MainActivity main = Tabs.open(0);
		final ViewPager banners = (ViewPager) main.findViewById(R.id.vp_main_recommend);
		// The banner pager fills after loading, so the test waits until it has at least one page.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return banners.getChildCount() > 0;
			}
		}));

		Tabs.click(banners.getChildAt(0));
		// The browser is built from the started intent, so the URL it loads is the one the banner
		// passed.
		HelpActivity browser = Robolectric.buildActivity(HelpActivity.class, Tabs.started()).setup().get();
		assertEquals(page, shadowOf(browser.webView).getLastLoadedUrl());
	}

	@Test
	public void aRecommendedRowOpensTheScreenItsTargetNames() throws Exception {
		// Only the two rows with listtype "17" belong in this list, so the "12" row must not
		// appear and the count is 2.
		TestHelper.seed("{\"holidayacts\":[{\"listtype\":\"17\",\"opttype\":\"2\",\"objid\":\"3,4\",\"content\":\"暑期精选\"},"
				+ "{\"listtype\":\"17\",\"opttype\":\"5\",\"objid\":\"8\",\"content\":\"睡眠专题\"},"
				+ "{\"listtype\":\"12\",\"content\":\"寒假去哪儿\"}]}");
		MainActivity main = Tabs.open(0);
		final ListView recommended = (ListView) main.findViewById(R.id.lv_main_vip_offline);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return recommended.getAdapter() != null && recommended.getAdapter().getCount() == 2;
			}
		}));

		TestHelper.clickRow(recommended, 0);
		Intent vips = Tabs.started();
		// opttype "2" opens the VIP list, and objid "3,4" is passed through unchanged as ids.
		assertEquals(VipsListActivity.class.getName(), vips.getComponent().getClassName());
		assertEquals("3,4", vips.getBundleExtra("initValues").getString("ids"));
		TestHelper.clickRow(recommended, 1);
		// opttype "5" opens the category topic list.
		assertEquals(CategoryTopicListActivity.class.getName(), Tabs.started().getComponent().getClassName());
	}

	/** 显示着的那个标签页 */
	private static Fragment shown(MainActivity main) {
		// Only fragments in fl_main_content that are added and not hidden count. The method
		// returns null when none is shown, and the assert fails if two are shown.
		Fragment visible = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment.isAdded() && !fragment.isHidden() && fragment.getId() == R.id.fl_main_content) {
				assertTrue("two tabs shown", visible == null);
				visible = fragment;
			}
		}
		return visible;
	}
}
