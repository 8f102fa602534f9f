/*
 * Checks the first-time guide. The first-entry flag starts true, and the start button stays hidden
 * until the pager reaches the last of its four pages. Clicking the button opens
 * IncreaseKnowledgeActivity, finishes the guide and clears the flag.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.view.ViewPager;
import android.view.View;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.FirstEnterIK;
import cn.melnotec.app.traindd.activity.IncreaseKnowledgeActivity;

/** 第一次进涨知识的引导页：翻到最后一页出现“开始”，点它进入涨知识，以后不再引导 */
@RunWith(RobolectricTestRunner.class)
public class FirstEnterIKTest {

	@Before
	public void setUp() {
		Ik.seed();
	}

	@Test
	public void lastGuidePageEntersIncreaseKnowledgeOnce() throws Exception {
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		assertTrue(biz.getFirstIK());
		FirstEnterIK guide = TestHelper.start(FirstEnterIK.class, null);
		View start = guide.findViewById(R.id.btn_startBtn);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_enter_ik);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, start.getVisibility());
		// Index 3 is the last of the four pages, which is where the start button must appear.
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(IncreaseKnowledgeActivity.class.getName(), Ik.next(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The same StatusRecordBiz instance now reads false, so the guide's click has stored the
		// cleared flag.
		assertFalse(biz.getFirstIK());
	}
}
