/*
 * Checks the growth screen for member u1, who has no growth info set and so, per the setup
 * comment, counts as a twelve-year-old boy. The screen picks the stage whose month range holds
 * that age and shows the stage's labels, its topics with their category name, and its questions.
 * The similar-children link then passes the stage id on to MyGrowSamilerActivity. Rows for stage 2
 * and a label with sex 2 are seeded so each assertion can prove they are left out.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.MyGrowSamilerActivity;
import cn.melnotec.app.traindd.activity.MyGrowUpActivity;

/** 我的成长：由生日得出的成长阶段，它的标签、按大类分组的热门话题、问答；相似孩子页 */
@RunWith(RobolectricTestRunner.class)
public class MyGrowUpTest {

	/**
	 * Twelve years is 144 months, which falls in stage 3 (132 to 156) and not in stage 2 (72 to
	 * 132). So stage 3's labels, topics and questions are expected here, and stage 2's are not.
	 */
	@Before
	public void setUp() {
		// 没有设置成长信息时按十二岁的男孩看（StatusRecordBiz.getGrowBirthday/getGrowSex）
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\"}],"
				+ "\"childstages\":[{\"id\":\"2\",\"name\":\"小学低年级\",\"startmonth\":\"72\",\"endmonth\":\"132\"},"
				+ "{\"id\":\"3\",\"name\":\"小学高年级\",\"startmonth\":\"132\",\"endmonth\":\"156\"}],"
				+ "\"categories\":[{\"code\":\"10\",\"name\":\"阅读\",\"type\":\"1\"}],"
				+ "\"stagelabels\":[{\"child_stage_id\":\"3\",\"label_name\":\"爱提问\",\"lable_desc\":\"好奇心强\"},"
				+ "{\"child_stage_id\":\"3\",\"label_name\":\"爱跳绳\",\"sex\":\"1\"},{\"child_stage_id\":\"3\",\"label_name\":\"爱跳皮筋\",\"sex\":\"2\"},"
				+ "{\"child_stage_id\":\"2\",\"label_name\":\"爱玩积木\"}],"
				+ "\"raiders\":[{\"child_stage_id\":\"3\",\"data_type\":\"2\",\"categorypcode\":\"10\",\"categoryccode\":\"1001\",\"title\":\"怎样培养阅读习惯\",\"browses\":\"5\"},"
				+ "{\"child_stage_id\":\"2\",\"data_type\":\"2\",\"categorypcode\":\"10\",\"title\":\"绘本怎么选\"},"
				+ "{\"child_stage_id\":\"3\",\"data_type\":\"1\",\"title\":\"五年级写作文难吗\"},"
				+ "{\"child_stage_id\":\"3\",\"data_type\":\"1\",\"title\":\"要不要上奥数班\"},"
				+ "{\"child_stage_id\":\"2\",\"data_type\":\"1\",\"title\":\"一年级怎么认字\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void stageOfTheChildShowsItsLabelsAndTopicsByCategory() throws Exception {
		final MyGrowUpActivity activity = TestHelper.start(MyGrowUpActivity.class, null);
		// Labels arrive after start, so the test polls until the description is non-empty before
		// it compares the exact text.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return Account.text(activity, R.id.tv_desc).length() > 0;
			}
		}));
		// Stage 3 labels with no sex or with sex 1 are joined by a run of spaces, in seed order.
		// The label with sex 2 is dropped.
		assertEquals("爱提问      爱跳绳", Account.text(activity, R.id.tv_desc));
		// Topics are stage 3 rows with data_type 2, shown with the name of their category code 10.
		// The stage 2 topic must not appear.
		ListView topics = (ListView) activity.findViewById(R.id.lv_detail_like);
		assertTrue(Account.listShows(topics, "怎样培养阅读习惯"));
		assertTrue(Account.listText(topics).contains("阅读"));
		assertTrue(!Account.listText(topics).contains("绘本怎么选"));
		// 这个阶段的问答
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return Account.screenText(activity).contains("五年级写作文难吗");
			}
		}));
		// Questions are rows with data_type 1. Both stage 3 questions must appear somewhere on the
		// screen, and the stage 2 question must not.
		assertTrue(Account.screenText(activity).contains("要不要上奥数班"));
		assertTrue(!Account.screenText(activity).contains("一年级怎么认字"));

		// The similar link carries stage id 3 in the initValues bundle. The screen built from that
		// intent must show the description of a stage 3 label but not the label with sex 2.
		Account.click(activity, R.id.relative_simaler);
		Intent similar = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyGrowSamilerActivity.class.getName(), similar.getComponent().getClassName());
		assertEquals("3", similar.getBundleExtra("initValues").getString("id"));
		final MyGrowSamilerActivity samiler = Robolectric.buildActivity(MyGrowSamilerActivity.class, similar).setup().get();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return Account.screenText(samiler).contains("好奇心强");
			}
		}));
		assertTrue(!Account.screenText(samiler).contains("爱跳皮筋"));
	}
}
