/*
 * Covers the screens reached from one custom request: the exchange peer list, the take-order list,
 * the comment screen and the detail with zans and supplements. setUp seeds custom 1 owned by u7
 * with zannum 2, two customcons exchange rows and one supplement. custom() builds the serialized
 * Custom that the list would pass, so each screen starts directly. Tests call Screens.login
 * between starts to act as owner u7 or visitor u8, and confirm asynchronous writes by polling Db.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Custom;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CustomDetailActivity;
import cn.melnotec.app.traindd.activity.CustomDetailCommentActivity;
import cn.melnotec.app.traindd.activity.PeerListActivity;
import cn.melnotec.app.traindd.activity.PublishCommentActivity;
import cn.melnotec.app.traindd.activity.PublishCustomActivity;
import cn.melnotec.app.traindd.activity.ReceiveListActivity;

/** 定制的交换、接单、评论、点赞和补充：按列表与详情传来的 custom 打开各界面。 */
@RunWith(RobolectricTestRunner.class)
public class CustomExchangeTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"nickname\":\"乐乐妈\"},{\"id\":\"8\",\"ucode\":\"u8\",\"nickname\":\"豆豆爸\"}],"
				+ "\"customs\":[{\"id\":\"1\",\"ucode\":\"u7\",\"content\":\"找周末钢琴老师\",\"mobile\":\"13800000007\",\"zannum\":\"2\",\"isshow\":\"1\"}],"
				+ "\"customcons\":[{\"id\":\"1\",\"customid\":\"1\",\"ucode\":\"u8\",\"content\":\"一起\",\"mobile\":\"13800000008\"},"
				+ "{\"id\":\"2\",\"customid\":\"1\",\"ucode\":\"0\",\"content\":\"算我一个\",\"mobile\":\"13800000009\"}],"
				+ "\"customaddcontents\":[{\"customid\":\"1\",\"ucode\":\"u7\",\"content\":\"最好在海淀\"}]}");
	}

	/** 列表传来的定制（与 CustomListFragment 从 findCustomList 读出的相同） */
	private static Bundle custom() {
		// These values mirror seeded custom 1. agreeNum "2" equals zannum, so one zan shows "3";
		// togetherNum "2" matches the two customcons rows.
		Custom c = new Custom();
		c.setId("1");
		c.setUcode("u7");
		c.setNickName("乐乐妈");
		c.setContent("找周末钢琴老师");
		c.setMobile("13800000007");
		c.setAgreeNum("2");
		c.setCommentNum("0");
		c.setTogetherNum("2");
		c.setIsshow("1");
		Bundle b = new Bundle();
		b.putSerializable("custom", c);
		return b;
	}

	@Test
	public void ownerChoosesAnExchangerAndTheChoiceIsStored() throws Exception {
		// Only the owner u7 can choose an exchanger here.
		Screens.login("7", "u7", null);
		PeerListActivity a = TestHelper.start(PeerListActivity.class, custom());
		final ListView peers = (ListView) a.findViewById(R.id.lv_peer_list);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// Both customcons rows are listed, including the one whose ucode is "0".
				return Screens.rows(peers) == 2;
			}
		});
		// Screens.click finds a view by its text. Entering selection mode must come before the
		// item click, which must come before the confirmation.
		Screens.click(a, "选择交换者");
		// 新的在前：第二行是 u8 的交换
		peers.performItemClick(null, 1, 1);
		Screens.click(a, "确定");
		// Choosing is asynchronous, so the test polls until customcons row 1 has iscons "1".
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(Db.find("customcons", "1").get("iscons"));
			}
		});
		// Exactly one row is marked, so choosing one exchanger does not flag the other.
		assertEquals(1, Db.count("customcons", "iscons", "1"));
	}

	@Test
	public void visitorSeesSupplementsZansAndGoesToExchange() throws Exception {
		Screens.login("8", "u8", null);
		PeerListActivity a = TestHelper.start(PeerListActivity.class, custom());
		final ListView supplements = (ListView) a.findViewById(R.id.lv_custom_supplement);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.rows(supplements) == 1;
			}
		});
		TextView agree = (TextView) a.findViewById(R.id.tv_custom_detail_agree);
		// Zan as u8 raises the count from 2 to 3, stored in customs.zannum, and adds one zans row
		// with objtype "3".
		agree.performClick();
		Screens.awaitText(agree, "3");
		assertEquals("3", Db.find("customs", "1").get("zannum"));
		assertEquals(1, Db.count("zans", "ucode", "u8", "objid", "1", "objtype", "3"));

		Screens.click(a, "我要交换");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishCustomActivity.class.getName(), next.getComponent().getClassName());
		// The exchange path passes frompage 2, while CustomTest publishes with frompage 1.
		assertEquals(2, next.getBundleExtra("initValues").getInt("frompage"));
	}

	@Test
	public void visitorTakesTheOrderThroughThePopupAndOwnerSelectsIt() throws Exception {
		Screens.login("8", "u8", null);
		final ReceiveListActivity a = TestHelper.start(ReceiveListActivity.class, custom());
		Screens.click(a, "我要接单");
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Submitting with empty fields must only warn. The later count of exactly one order shows
		// that this attempt stored nothing.
		pop.findViewById(R.id.btn_popupwindow_operate).performClick();
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.et_popupwindow_leave_message)).setText("我会弹钢琴");
		((EditText) pop.findViewById(R.id.et_popupwindow_contact)).setText("13800000008");
		pop.findViewById(R.id.btn_popupwindow_operate).performClick();
		// After a successful submit the list reloads with the new order.
		Screens.awaitList(a.findViewById(R.id.lv_peer_list), 1);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Db.count("customacceptorders", "customid", "1", "ucode", "u8", "content", "我会弹钢琴"));

		// The user switches to the owner, and a fresh screen on the same custom lists u8's order.
		Screens.login("7", "u7", null);
		ReceiveListActivity owner = TestHelper.start(ReceiveListActivity.class, custom());
		final ListView list = Screens.awaitList(owner.findViewById(R.id.lv_peer_list), 1);
		Screens.click(owner, "选择接单人");
		// Selection mode is entered first; then row 0, the only order, is picked and confirmed.
		list.performItemClick(null, 0, 0);
		Screens.click(owner, "确定");
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(Db.first("customacceptorders", "customid", "1").get("isacceptorder"));
			}
		});
	}

	@Test
	public void commentIsPostedAndListedWithTheCommenter() throws Exception {
		Screens.login("8", "u8", null);
		CustomDetailCommentActivity a = TestHelper.start(CustomDetailCommentActivity.class, custom());
		EditText input = (EditText) a.findViewById(R.id.et_custom_detail_bottom);
		// Input of only spaces counts as empty and is refused.
		input.setText("   ");
		a.findViewById(R.id.btn_custom_detail_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		input.setText("我也想找");
		a.findViewById(R.id.btn_custom_detail_send).performClick();
		final ListView comments = (ListView) a.findViewById(R.id.lv_custom_detail_comment);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter().getCount() == 1;
			}
		});
		// The listed commenter name is u8's seeded nickname, so the comment is linked to the
		// logged-in member.
		assertEquals("豆豆爸", ((Comment) comments.getAdapter().getItem(0)).getName());
		// Posting increments customs.reviewnum from unset to "1".
		assertEquals("1", Db.find("customs", "1").get("reviewnum"));
	}

	@Test
	public void detailZanTogglesAndTheSupplementFlowReloadsTheList() throws Exception {
		// An existing zan by u7 is inserted before start, so the detail opens in the
		// already-zanned state.
		Db.insert("zans", Db.row("ucode", "u7", "objid", "1", "objtype", "3"));
		Screens.login("7", "u7", null);
		final CustomDetailActivity a = TestHelper.start(CustomDetailActivity.class, custom());
		final ListView supplements = (ListView) a.findViewById(R.id.lv_custom_supplement);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return supplements.getAdapter().getCount() == 1;
			}
		});
		// 已赞过：进来时查出已赞（图标变为已赞），点一下取消，再点一下又赞上
		final TextView agree = (TextView) a.findViewById(R.id.tv_custom_detail_agree);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// Index 2 of getCompoundDrawables is the right-hand drawable; its source resource
				// shows the zan state.
				return shadowOf(agree.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.icon_yes_zan;
			}
		});
		// Unzan lowers 2 to 1 and deletes the zans row. A second click raises it back to 2.
		agree.performClick();
		Screens.awaitText(agree, "1");
		assertEquals(0, Db.count("zans", "objid", "1", "objtype", "3"));
		agree.performClick();
		Screens.awaitText(agree, "2");
		assertEquals("2", Db.find("customs", "1").get("zannum"));

		a.findViewById(R.id.btn_custom_detail_supplement).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishCommentActivity.class.getName(), next.getComponent().getClassName());
		// The started activity is not launched by Robolectric, so it is built by hand from the
		// captured intent.
		final Activity publish = Robolectric.buildActivity(PublishCommentActivity.class, next).setup().get();
		((EditText) publish.findViewById(R.id.et_publish_content)).setText("周六上午更好");
		publish.findViewById(R.id.btn_commit).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing();
			}
		});
		// Hands the publish result back to the detail with the original request intent, which
		// makes it reload from one supplement to two.
		shadowOf(a).receiveResult(next, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return supplements.getAdapter().getCount() == 2;
			}
		});
		assertEquals(1, Db.count("customaddcontents", "customid", "1", "content", "周六上午更好"));
	}
}
