/*
 * Exercises the club guest screens. The flow goes list, then detail, then zan, review, edit and
 * delete, and a recommendation without a picture must be refused. setUp seeds guest 1 in club 5
 * with zannum 4 and one icon, plus guest 2 in club 6, and logs in u7. club() builds the Club
 * bundle with an identitys value; the manager test passes "1" to reach guest management. Child
 * screens are built with Screens.startNext, and their results are fed back through receiveResult
 * so the detail reloads.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AddAndEditerGuestActivity;
import cn.melnotec.app.traindd.activity.GuestListActivity;

/** 社团嘉宾：列表进详情、点赞、点评，管理员编辑与删除，推荐嘉宾缺图片时不提交。 */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"nickname\":\"乐乐妈\"}],"
				+ "\"clubguests\":[{\"id\":\"1\",\"clubsid\":\"5\",\"name\":\"王老师\",\"descript\":\"钢琴十级\",\"zannum\":\"4\"},"
				+ "{\"id\":\"2\",\"clubsid\":\"6\",\"name\":\"别的社团\",\"descript\":\"x\"}],"
				+ "\"guesticons\":[{\"guestid\":\"1\",\"icon\":\"http://img/1.png\",\"sicon\":\"http://img/1s.png\"}]}");
		Screens.login("7", "u7", null);
	}

	/** 像 VipDetailActivity、ClubDetailActivity 那样：社团 id 与会员在社团中的身份 */
	private static Bundle club(String identitys) {
		Club club = new Club();
		club.setClubId("5");
		club.setIdentitys(identitys);
		Bundle b = new Bundle();
		b.putSerializable("club", club);
		return b;
	}

	@Test
	public void listOpensDetailWhereZanAndReviewReachTheServer() throws Exception {
		// Only club 5's guest is listed; guest 2 belongs to club 6.
		GuestListActivity list = TestHelper.start(GuestListActivity.class, club("0"));
		ListView lv = Screens.awaitList(list.findViewById(R.id.lv_guest_list), 1);
		lv.performItemClick(null, 0, 0);
		final Activity detail = Screens.startNext(list);
		final TextView name = (TextView) detail.findViewById(R.id.tv_guest_name);
		Screens.awaitText(name, "王老师");

		TextView agree = (TextView) detail.findViewById(R.id.tv_guest_detail_agree);
		agree.performClick();
		// A zan raises the guest's count from 4 to 5, on screen and in clubguests.
		Screens.awaitText(agree, "5");
		assertEquals("5", Db.find("clubguests", "1").get("zannum"));

		detail.findViewById(R.id.tv_guest_detail_comment).performClick();
		final Activity publish = Screens.startNext(detail);
		((EditText) publish.findViewById(R.id.et_publish_content)).setText("讲得真好");
		publish.findViewById(R.id.btn_commit).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing();
			}
		});
		// Passes the publish screen's result code with no data. The detail's reload then shows the
		// one new review.
		shadowOf(detail).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), null);
		final ListView comments = (ListView) detail.findViewById(R.id.lv_guest_detail_comment);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter() != null && comments.getAdapter().getCount() == 1;
			}
		});
		// A guest review is stored against guest 1 with objtype "2".
		assertEquals(1, Db.count("reviews", "objid", "1", "objtype", "2", "content", "讲得真好"));
	}

	@Test
	public void managerEditsKeepingTheOldPictureThenDeletes() throws Exception {
		Bundle b = club("1");
		GuestListActivity list = TestHelper.start(GuestListActivity.class, b);
		Screens.awaitList(list.findViewById(R.id.lv_guest_list), 1).performItemClick(null, 0, 0);
		final Activity detail = Screens.startNext(list);
		Screens.awaitText((TextView) detail.findViewById(R.id.tv_guest_name), "王老师");
		Screens.click(detail, "嘉宾管理");
		final Activity edit = Screens.startNext(detail);
		((EditText) edit.findViewById(R.id.et_guest_name)).setText("王教授");
		// Only the name is changed. The assertion on guesticons shows that saving keeps the
		// existing picture.
		edit.findViewById(R.id.btn_save_guest).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("王教授", Db.find("clubguests", "1").get("name"));
		assertEquals("http://img/1.png", Db.first("guesticons", "guestid", "1").get("icon"));

		// Feeding the edit result back makes the detail reload and show the new name.
		shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Screens.awaitText((TextView) detail.findViewById(R.id.tv_guest_name), "王教授");

		// Management is opened a second time, and that editor's delete button removes the guest
		// row.
		Screens.click(detail, "嘉宾管理");
		final Activity del = Screens.startNext(detail);
		del.findViewById(R.id.btn_del_guest).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return del.isFinishing();
			}
		});
		assertNull(Db.find("clubguests", "1"));
	}

	@Test
	public void recommendingWithoutAPictureIsNotSent() throws Exception {
		Bundle b = club("0");
		// state 3 is the recommending mode, entered by a plain member ("0").
		b.putInt("state", 3);
		AddAndEditerGuestActivity a = TestHelper.start(AddAndEditerGuestActivity.class, b);
		((EditText) a.findViewById(R.id.et_guest_name)).setText("李老师");
		((EditText) a.findViewById(R.id.et_guest_description)).setText("围棋");
		a.findViewById(R.id.btn_save_guest).performClick();
		// With no picture the save only warns; the guest count for club 5 stays at the seeded one.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.guest_icon_no), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Db.count("clubguests", "clubsid", "5"));
	}
}
