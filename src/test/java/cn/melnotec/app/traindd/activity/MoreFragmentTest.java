/*
 * Tests the more tab, which MainActivity opens with flag 4: each row either starts a screen, shows
 * a toast, clears files or offers a share panel. Each test opens a fresh main screen through Tabs
 * and reads what the click started through Tabs.started().
 */
package cn.melnotec.app.traindd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.constant.Constant;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.FileManager;

/** 更多标签（MoreFragment）：每一项打开它名字所说的界面或做那件事 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	@Before
	public void setUp() {
		TestHelper.seed("{}");
	}

	@Test
	public void feedbackAndShareSettingsOpenTheirScreens() {
		MainActivity main = Tabs.open(4);
		Tabs.click(main.findViewById(R.id.rl_feedback));
		assertEquals(FeedbackActivity.class.getName(), Tabs.started().getComponent().getClassName());
		Tabs.click(main.findViewById(R.id.rl_share));
		assertEquals(SettingsShareActivity.class.getName(), Tabs.started().getComponent().getClassName());
	}

	@Test
	public void helpAndAboutOpenTheirPagesInTheInAppBrowser() {
		MainActivity main = Tabs.open(4);
		Tabs.click(main.findViewById(R.id.rl_help));
		Intent help = Tabs.started();
		assertEquals("traindd://" + RequestConstant.helpUrl, help.getDataString());
		assertEquals(HelpActivity.class.getName(),
				main.getPackageManager().resolveActivity(help, 0).activityInfo.name);

		Tabs.click(main.findViewById(R.id.rl_about_we));
		// About is followed into the browser, which must load aboutUrl itself.
		HelpActivity about = Robolectric.buildActivity(HelpActivity.class, Tabs.started()).setup().get();
		assertEquals(RequestConstant.aboutUrl, shadowOf(about.webView).getLastLoadedUrl());
	}

	@Test
	public void theUpdateCheckFindsNoNewVersionOnOpeningAndOnAsking() {
		MainActivity main = Tabs.open(4);
		// The version check runs when the tab opens and again when the row is tapped, and both
		// times it finds nothing newer.
		assertEquals("版本更新 (已是最新版)", ((TextView) main.findViewById(R.id.tv_version_update)).getText().toString());
		Tabs.click(main.findViewById(R.id.rl_version_update));
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		MainActivity main = Tabs.open(4);
		// The cache folder depends on FileManager.isSdcard(): external storage if there is a card,
		// otherwise a folder under the app cache directory.
		String folder = FileManager.isSdcard() ? Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY
				: main.getCacheDir().getAbsolutePath() + "/.melnotec/traindd/";
		File cached = new File(folder, "old.jpg");
		// The folder may not exist in a fresh environment, so it is created first and
		// createNewFile can succeed.
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());

		Tabs.click(main.findViewById(R.id.rl_clear_cache));
		assertFalse(cached.exists());
		// Clearing removes the files but keeps the folder itself.
		assertTrue(new File(folder).isDirectory());
		assertEquals(main.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendOffersASharePanelWhoseMoreSendsTheDownloadLink() {
		MainActivity main = Tabs.open(4);
		Tabs.click(main.findViewById(R.id.rl_recommend));
		// The recommend row shows a share panel, and the latest AlertDialog is that panel.
		AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		Tabs.click(item(panel.getWindow().getDecorView(), "更多"));
		Intent chooser = Tabs.started();
		// "More" starts a system chooser, and the real send intent is carried inside it under
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is share_text with the download link appended.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_text) + "http://a.app.qq.com/"));
	}

	@Test
	public void contactOpensTheDialerWithTheServiceNumber() {
		MainActivity main = Tabs.open(4);
		Tabs.click(main.findViewById(R.id.rl_connection));
		Intent dial = Tabs.started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	/** 面板上写着这段文字的一项 */
	private static View item(View view, String label) {
		// Depth-first search for the first TextView whose text equals label exactly. It returns
		// null when no view matches.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = item(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
