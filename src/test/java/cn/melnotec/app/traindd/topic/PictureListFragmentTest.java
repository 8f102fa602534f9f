/*
 * Checks the club photo grid in ClubPictureListActivity. Two photos are seeded for club 1, one by
 * u2 and one by the logged-in u1. The test long-presses each photo, picks the delete option on
 * u1's own photo, and then checks both the grid and the clubicons table. The find helper walks the
 * window's view tree to reach the 删除 option once the main looper has been idled.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ClubPictureListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** 提升团相册：照片从服务器读取，上传者长按自己的照片可以删除，别人的照片不能删 */
@RunWith(RobolectricTestRunner.class)
public class PictureListFragmentTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},{\"id\":\"2\",\"ucode\":\"u2\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"isdel\":\"1\"}],"
				+ "\"clubicons\":[{\"id\":\"1\",\"clubsid\":\"1\",\"ucode\":\"u2\",\"userid\":\"2\",\"icon\":\"http://127.0.0.1/a.png\"},"
				+ "{\"id\":\"2\",\"clubsid\":\"1\",\"ucode\":\"u1\",\"userid\":\"1\",\"icon\":\"http://127.0.0.1/b.png\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void theUploaderDeletesHisOwnPictureOnly() throws Exception {
		// The activity receives a Club with only its id and identitys set. Its id matches the
		// clubsid of both seeded clubicons rows.
		Club club = new Club();
		club.setClubId("1");
		club.setIdentitys("2");
		Bundle bundle = new Bundle();
		bundle.putSerializable("club", club);
		ClubPictureListActivity activity = TestHelper.start(ClubPictureListActivity.class, bundle);
		final GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_club_picture_list)).getRefreshableView();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
			}
		}));
		// 新的在前：第 0 张是自己的，第 1 张是别人的
		assertTrue(!grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1));
		// The long-press return value is the check: false for u2's photo at position 1, and true
		// for u1's photo at position 0.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
		// Idling the main looper lets the delete option appear before it is searched for.
		shadowOf(Looper.getMainLooper()).idle();
		find(activity.getWindow().getDecorView(), "删除").performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		}));
		// Photo 2, the one u1 uploaded, must be gone from the table, leaving only photo 1.
		assertEquals(null, Db.find("clubicons", "2"));
		assertEquals(1, Db.count("clubicons"));
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text. It returns null
	 * when nothing matches, so the click on the caller's side then throws.
	 */
	private static View find(View view, String text) {
		// contentEquals compares against the CharSequence itself, so the match does not depend on
		// the text being a plain String.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Children are searched in index order, and the first match down any branch wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
