/*
 * Opens MessageListActivity with type myinformation for member u1 and checks its two fragment
 * pages. The first page holds u1's opttype 3 messages, each shown with a fixed system-message
 * phrase. The second page holds u1's opttype 2 messages under the sender's nickname. Clicking the
 * system row must change that message's status from 0 to 1 in the store. The private message must
 * stay at 0, so the mark is applied per message, not per member.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import backend.AccountScreensEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.MessageListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 我的消息：系统消息与私信两页，点未读的系统消息标为已读 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

	@Before
	public void setUp() {
		// u2 gets a notice of its own, and u1 gets a private message from u2. These rows let the
		// assertions prove that each page filters by receiver and by opttype.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\"},{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"乐乐爸\"}],"
				+ "\"messages\":[{\"rucode\":\"u1\",\"opttype\":\"3\",\"content\":\"欢迎加入\",\"status\":\"0\",\"createtime\":\"2015-06-01 10:00:00\"},"
				+ "{\"rucode\":\"u2\",\"opttype\":\"3\",\"content\":\"别人的通知\",\"status\":\"0\"},"
				+ "{\"rucode\":\"u1\",\"sucode\":\"u2\",\"opttype\":\"2\",\"content\":\"周末见\",\"status\":\"0\",\"createtime\":\"2015-06-02 10:00:00\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	/**
	 * Both pages use the list id lv_message_list, so only the index picks the page.
	 */
	private ListView page(MessageListActivity activity, int index) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		return ((PullToRefreshListView) fragments.get(index).getView().findViewById(R.id.lv_message_list))
				.getRefreshableView();
	}

	@Test
	public void systemAndPersonalMessagesShowAndClickMarksRead() throws Exception {
		Bundle initValues = new Bundle();
		initValues.putString("type", "myinformation");
		MessageListActivity activity = TestHelper.start(MessageListActivity.class, initValues);
		final ListView system = page(activity, 0);
		ListView personal = page(activity, 1);
		assertTrue(Account.listShows(system, "欢迎加入"));
		// A system row shows a generic phrase as well as its content, so the test looks for both.
		assertTrue(Account.listText(system).contains("您收到了一条系统消息"));
		assertTrue(!Account.listText(system).contains("别人的通知"));
		assertTrue(!Account.listText(system).contains("周末见"));
		assertTrue(Account.listShows(personal, "乐乐爸"));
		assertTrue(Account.listText(personal).contains("周末见"));

		// The status update is asynchronous, so the store is polled until the message reads 1.
		system.performItemClick(null, 0, 0);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(Db.first(AccountScreensEndpoints.MESSAGES, "content", "欢迎加入").get("status"));
			}
		}));
		assertEquals("0", Db.first(AccountScreensEndpoints.MESSAGES, "content", "周末见").get("status"));
	}
}
