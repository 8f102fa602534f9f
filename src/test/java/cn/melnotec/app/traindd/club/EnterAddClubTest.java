/*
 * Checks the create-club guide screen with an empty seed and nobody logged in. Pressing the cancel
 * (skip) button must start CreateAndEditerClubActivity in create mode and finish the guide itself.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CreateAndEditerClubActivity;
import cn.melnotec.app.traindd.activity.EnterAddClub;

/** 创建提升团的引导页：跳过后进创建页 */
@RunWith(RobolectricTestRunner.class)
public class EnterAddClubTest {

	@Before
	public void setUp() {
		TestHelper.seed("{}");
	}

	@Test
	public void skippingTheGuideOpensTheCreatePage() {
		EnterAddClub activity = TestHelper.start(EnterAddClub.class, null);
		activity.findViewById(R.id.btn_cancel).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateAndEditerClubActivity.class.getName(), next.getComponent().getClassName());
		// State 1 is the same create mode the create-club test passes.
		assertEquals(1, next.getBundleExtra("initValues").getInt("state"));
		assertTrue(activity.isFinishing());
	}
}
