/*
 * Covers the club's sub-pages: the dynamics feed, the leader's course list and the photo album.
 * Each page is started with a Club built by club(), holding the leader's ucode and the viewer's
 * identity. The tests check what each list shows and where row taps lead, through the started
 * intents. For the album, a picked photo must be uploaded, stored for the uploader and deletable
 * only by them. A visitor gets no add button.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import backend.ClubScreensEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.ClubCourseListActivity;
import cn.melnotec.app.traindd.activity.ClubPictureListActivity;
import cn.melnotec.app.traindd.activity.DynamicListActivity;
import cn.melnotec.app.traindd.activity.PKActivity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** 提升团的各分页：动态、团长发布的课程、相册 */
@RunWith(RobolectricTestRunner.class)
public class ClubPagesTest {

	@Before
	public void setUp() {
		// Leader u2 is a merchant and owns course 5. Course 6 belongs to user 1, so the course
		// list can be shown to filter by leader. The club has one album photo by u2 and one PK
		// activity, which together make up the dynamics feed.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\",\"ismerchant\":\"1\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"1\",\"ucode\":\"u1\"}],"
				+ "\"clubicons\":[{\"clubsid\":\"1\",\"ucode\":\"u2\",\"icon\":\"a.png\",\"sicon\":\"a.png\",\"createtime\":\"2026-01-02 10:00:00\"}],"
				+ "\"pk_activities\":[{\"id\":\"7\",\"clubsid\":\"1\",\"name\":\"绘本该不该买\",\"endtime\":\"2026-02-01\",\"createtime\":\"2026-01-03 10:00:00\"}],"
				+ "\"courses\":[{\"id\":\"5\",\"userid\":\"2\",\"name\":\"周末绘本课\",\"type\":\"0\"},{\"id\":\"6\",\"userid\":\"1\",\"name\":\"别人的课\",\"type\":\"0\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	/** 详情页载入后的团（团长 ucode、看的人的身份） */
	static Club club(String identitys) {
		// Only the id, name, leader ucode and identity are set. The pages receive nothing more, so
		// every other detail must come from their own loads.
		Club club = new Club();
		club.setClubId("1");
		club.setClubName("亲子阅读团");
		club.setUcode("u2");
		club.setIdentitys(identitys);
		return club;
	}

	@Test
	public void theDynamicsListPhotosAndPksAndOpenThem() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club("2"));
		DynamicListActivity activity = TestHelper.start(DynamicListActivity.class, bundle);
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "绘本该不该买"));
		// The PK must sit at row 0 and the album update at row 1; the two clicks below rely on
		// that order.
		assertEquals(1, Clubs.rowOf(list, "群相册更新了照片"));

		TestHelper.clickRow(list, 0);
		Intent pk = shadowOf(activity).getNextStartedActivity();
		assertEquals(PKActivity.class.getName(), pk.getComponent().getClassName());
		// The PK page receives the PK id as a string under pkId.
		assertEquals("7", pk.getBundleExtra("initValues").getString("pkId"));
		TestHelper.clickRow(list, 1);
		assertEquals(ClubPictureListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCoursesAreTheLeadersAndOnlyTheLeaderMayPublish() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club("2"));
		ClubCourseListActivity activity = TestHelper.start(ClubCourseListActivity.class, bundle);
		ListView list = Clubs.lists(activity).get(0);
		assertTrue(TestHelper.listShows(list, "周末绘本课"));
		assertFalse(TestHelper.listText(list).contains("别人的课"));
		// The viewer has identity '2', not the leader's, so the publish button must stay hidden.
		assertFalse(activity.findViewById(R.id.iv_publish).isShown());

		TestHelper.clickRow(list, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The course id travels as a serializable string under courseid.
		assertEquals("5", detail.getBundleExtra("initValues").getSerializable("courseid"));
	}

	@Test
	public void aMemberAddsAPhotoToTheAlbum() throws Exception {
		Bundle bundle = new Bundle();
		// The album reads the club under "club" rather than "clubInfo", unlike the other pages.
		bundle.putSerializable("club", club("2"));
		ClubPictureListActivity activity = TestHelper.start(ClubPictureListActivity.class, bundle);
		activity.findViewById(R.id.btn_right).performClick();
		// Chooses the album source from the options opened by the add button; this starts the
		// picker for a result.
		TestHelper.clickText(activity, "相册");
		// A real 20 by 20 PNG is written to a temporary file so that the upload has a decodable
		// image to read.
		File photo = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Replays the picker's result to the album with the file's URI as the data.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// The upload completes later, so the club's photo count is polled until it reaches 2: the
		// seeded photo plus the new one.
		assertTrue(TestHelper.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Db.count(ClubScreensEndpoints.CLUBICONS, "clubsid", "1") == 2;
			}
		}));
		// The new row must carry the uploader's ucode u1 and userid 1.
		assertEquals(1, Db.count(ClubScreensEndpoints.CLUBICONS, "clubsid", "1", "ucode", "u1", "userid", "1"));
		// 相册刷新后，上传者长按自己的照片（新的在前）可删除，别人的不行
		final GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_club_picture_list)).getRefreshableView();
		// The grid refreshes after the upload, so its size is also polled before long-press is
		// tried.
		assertTrue(TestHelper.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		}));
		// Long-press must return true on u1's own photo at position 0, the newer one, and false on
		// the leader's photo at position 1.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
		assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1));
	}

	@Test
	public void aVisitorHasNoAddButtonInTheAlbum() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putSerializable("club", club("0"));
		ClubPictureListActivity activity = TestHelper.start(ClubPictureListActivity.class, bundle);
		// Identity '0' must make the add button INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_right).getVisibility());
	}
}
