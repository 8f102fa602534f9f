/*
 * Covers the full-size picture viewer, PictureManagerActivity. The open helper starts it with
 * three Picture objects and a starting position packed into an initValues bundle. The page helper
 * reads the fragment view of the pager's current item, so each check looks at whatever page is
 * showing. The flag set on every picture chooses the mode: certificate shows the header and share
 * bar and hides the report button. Reporting goes through an option sheet, which click finds by
 * its text after idling the main looper.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import backend.Db;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.view.JazzyViewPager;

/** 大图浏览：翻页时各页的上传者与时间、举报（经选项框）、证书的分享 */
@RunWith(RobolectricTestRunner.class)
public class PictureManagerActivityTest {

	@Before
	public void setUp() {
		// Only the member is seeded. The pictures reach the viewer through the bundle, not from a
		// table.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}]}");
	}

	/** 像话题详情那样：图片列表与点中的位置放进 initValues */
	private static PictureManagerActivity open(String flag, int position) {
		ArrayList<Picture> pictures = new ArrayList<Picture>();
		String[] names = { "小红", "小刚", "小丽" };
		for (int i = 0; i < names.length; i++) {
			Picture p = new Picture();
			// Ids run 11, 12 and 13, so position 0 is id 11, which is the objid the report check
			// expects.
			p.setId(String.valueOf(i + 11));
			p.setIcon("http://127.0.0.1/" + i + ".png");
			p.setNickname(names[i]);
			p.setCreatetime("2026-12-0" + (i + 1));
			// Every picture gets the same flag, so the mode under test holds on any page.
			p.setFlag(flag);
			pictures.add(p);
		}
		Bundle initValues = new Bundle();
		initValues.putSerializable("pictureLists", (java.io.Serializable) pictures);
		// position selects the page shown first. With 1, the viewer opens on the second picture.
		initValues.putInt("position", position);
		return TestHelper.start(PictureManagerActivity.class, initValues);
	}

	private static View page(PictureManagerActivity activity) {
		JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.pager);
		// Returns the view of the fragment for the pager's current index, so the assertions follow
		// setCurrentItem.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	@Test
	public void opensAtTheTappedPictureAndPagesWithItsNameAndTime() throws Exception {
		PictureManagerActivity activity = open("course", 1);
		// Opening at position 1 must show the second picture's nickname and createtime.
		assertTrue(TestHelper.shows(page(activity), "小刚|2026-12-02"));
		// For a course picture, the header bar stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.rl_header).getVisibility());
		((JazzyViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		// After paging to index 2, the page view must carry the third picture's name and time.
		assertTrue(TestHelper.shows(page(activity), "小丽|2026-12-03"));
	}

	@Test
	public void aReportChosenInTheSheetIsStoredAndThanked() throws Exception {
		TestHelper.loggedIn("1", "u1");
		// Logged in, a report on picture id 11 must store exactly one reports row.
		PictureManagerActivity activity = open("starhonour", 0);
		page(activity).findViewById(R.id.tv_report).performClick();
		// The option text chosen in the sheet becomes the stored content.
		click(activity, "广告骚扰");
		assertTrue(TestHelper.toast("感谢您的举报，我们会尽快处理！"));
		List<Map<String, Object>> reports = Db.select("reports", "objid", "11");
		assertEquals(1, reports.size());
		// The report is stored with objtype 4 and with the picture id as objid.
		assertEquals("4", reports.get(0).get("objtype"));
		assertEquals("广告骚扰", reports.get(0).get("content"));
	}

	@Test
	public void reportingWithoutLoginOpensLogin() throws Exception {
		// Not logged in this time: the report button gives a toast and starts LoginActivity
		// instead of opening the sheet.
		PictureManagerActivity activity = open("course", 0);
		page(activity).findViewById(R.id.tv_report).performClick();
		assertTrue(TestHelper.toast("您还没有登录"));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCertificateShowsTheShareBarAndNoReport() throws Exception {
		PictureManagerActivity activity = open("certificate", 0);
		// The certificate flag shows the header, hides report, and makes the share button open a
		// dialog.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_header).getVisibility());
		assertEquals(View.GONE, page(activity).findViewById(R.id.tv_report).getVisibility());
		activity.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// btn_go_back finishes the viewer.
		activity.findViewById(R.id.btn_go_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/** 点窗口上文字为 text 的视图（选项框的按钮加在页面内容之上） */
	private static void click(PictureManagerActivity activity, String text) {
		// Idling first lets the sheet's views attach to the window before the search.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
		// so the first match is the one clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// When nothing matches, the failure names the text instead of failing on get(0).
		assertTrue("no view with text " + text, !found.isEmpty());
		found.get(0).performClick();
	}
}
