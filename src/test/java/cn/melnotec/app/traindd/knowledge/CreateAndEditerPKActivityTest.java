/*
 * Covers the PK form in create and edit mode, and its validation refusals. leaderOpens starts
 * PKActivity with the leader's values. The test clicks publish or edit, follows the started intent
 * into CreateAndEditerPKActivity, fills the form and submits it. It then reads the stored row back
 * from the PKS table. confirm closes the success dialog and hands the form's result back to the PK
 * page by hand. shows checks that the page then displays the expected title.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.Db;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CreateAndEditerPKActivity;
import cn.melnotec.app.traindd.activity.PKActivity;

/** 团长从 PK 页发起 PK（配图、选截止日期）和从 PK 介绍编辑它；表单的拒绝情形 */
@RunWith(RobolectricTestRunner.class)
public class CreateAndEditerPKActivityTest {

	@Before
	public void setUp() {
		// The single existing PK, id 3 in club 8, has one picture in icons and one in sicons. The
		// edit test expects both to stay in first place after a picture is added.
		Ik.seed("\"pk_activities\":[{\"id\":\"3\",\"clubsid\":\"8\",\"createucode\":\"u1\",\"name\":\"谁是朗读王\",\"descript\":\"读一首诗\","
				+ "\"endtime\":\"2099-12-31\",\"icons\":\"a.jpg\",\"sicons\":\"sa.jpg\"}]");
		TestHelper.loggedIn("1", "u1");
	}

	/** ClubDetailActivity 给团长的 initValues */
	private static PKActivity leaderOpens(String clubId, String pkId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubId", clubId);
		// identitys "1" is the leader's value. A pkId is added only when one is given, so passing
		// null exercises the create path.
		bundle.putSerializable("identitys", "1");
		if (pkId != null) {
			bundle.putSerializable("pkId", pkId);
		}
		return TestHelper.start(PKActivity.class, bundle);
	}

	/** 在日期对话框里选今天之后 days 天 */
	private static void pickEndDate(CreateAndEditerPKActivity form, int days) {
		form.findViewById(R.id.tv_pk_enddate).performClick();
		// The latest dialog is the date picker, because the click on the end-date field has just
		// opened it.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// days is added to today: 0 picks today and 1 picks tomorrow. The validation test expects
		// today to be refused and tomorrow to be accepted.
		c.add(Calendar.DAY_OF_YEAR, days);
		// Calendar.MONTH is zero-based, like the month argument of DatePickerDialog.updateDate, so
		// it is passed through unchanged.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 对话框的按钮经 Handler 回调
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点“知道了”，把表单的结果交回 PK 页 */
	private static void confirm(PKActivity pkActivity, Intent started, CreateAndEditerPKActivity form) {
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking btn_know must finish the form, and the next assertion checks that before the
		// result is handed on.
		done.getWindow().findViewById(R.id.btn_know).performClick();
		assertTrue(form.isFinishing());
		// Robolectric does not route a finished activity's result back to its caller. The form's
		// own result code and intent are therefore delivered to PKActivity directly.
		shadowOf(pkActivity).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	private static boolean shows(final PKActivity activity, final String title) throws Exception {
		// shows reports false only when the title never matches within TestHelper.until.
		return TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(((TextView) activity.findViewById(R.id.tv_pk_title)).getText().toString());
			}
		});
	}

	@Test
	public void leaderCreatesAPkWithAPictureAndThePkPageShowsIt() throws Exception {
		// Without a pkId, tv_publish is expected to open the form in create mode, titled 创建PK活动.
		PKActivity pkActivity = leaderOpens("9", null);
		pkActivity.findViewById(R.id.tv_publish).performClick();
		Intent started = Ik.next(pkActivity);
		CreateAndEditerPKActivity form = TestHelper.follow(started);
		assertEquals("创建PK活动", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());

		((EditText) form.findViewById(R.id.pk_title)).setText("跳绳大赛");
		((EditText) form.findViewById(R.id.pk_instroduce)).setText("一分钟跳绳");
		pickEndDate(form, 7);
		Ik.pickPicture(form, R.id.iv_createpk_icon);
		form.findViewById(R.id.btn_createpk_commit).performClick();
		// The test needs both the stored row and a showing AlertDialog before going on. This means
		// the submit has completed and the success dialog is up.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return Db.first(KnowledgeScreensEndpoints.PKS, "name", "跳绳大赛") != null && ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		Map<String, Object> pk = Db.first(KnowledgeScreensEndpoints.PKS, "name", "跳绳大赛");
		assertEquals("9", pk.get("clubsid"));
		assertEquals("u1", pk.get("createucode"));
		assertEquals("一分钟跳绳", pk.get("descript"));
		// The stored endtime must equal the text the picker wrote into the field, seven days from
		// today.
		assertEquals(((TextView) form.findViewById(R.id.tv_pk_enddate)).getText().toString(), pk.get("endtime"));
		assertTrue(String.valueOf(pk.get("icons")).length() > 0);
		// One picked picture gives exactly one name in icons, with no comma.
		assertEquals(1, String.valueOf(pk.get("icons")).split(",").length);

		confirm(pkActivity, started, form);
		assertTrue(shows(pkActivity, "跳绳大赛"));
	}

	@Test
	public void leaderEditsThePkKeepingItsPictureAndAddingOne() throws Exception {
		final PKActivity pkActivity = leaderOpens("8", "3");
		assertTrue(shows(pkActivity, "谁是朗读王"));
		pkActivity.findViewById(R.id.tv_pk_editer).performClick();
		Intent started = Ik.next(pkActivity);
		CreateAndEditerPKActivity form = TestHelper.follow(started);
		assertEquals("编辑PK活动", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
		EditText title = (EditText) form.findViewById(R.id.pk_title);
		assertEquals("谁是朗读王", title.getText().toString());
		assertEquals("2099-12-31", ((TextView) form.findViewById(R.id.tv_pk_enddate)).getText().toString());

		// 一张旧图：第二个图片位可加图，第三个还没出现
		assertEquals(View.VISIBLE, form.findViewById(R.id.iv_createpk_icon1).getVisibility());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.iv_createpk_icon2).getVisibility());
		title.setText("谁是背诗王");
		Ik.pickPicture(form, R.id.iv_createpk_icon1);
		form.findViewById(R.id.btn_createpk_commit).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "谁是背诗王".equals(Db.find(KnowledgeScreensEndpoints.PKS, "3").get("name")) && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		// After the edit, the old a.jpg stays first and the new picture follows it after a comma,
		// giving two names. sicons likewise keeps sa.jpg first.
		String[] icons = String.valueOf(Db.find(KnowledgeScreensEndpoints.PKS, "3").get("icons")).split(",");
		assertEquals(2, icons.length);
		assertEquals("a.jpg", icons[0]);
		assertEquals("sa.jpg", String.valueOf(Db.find(KnowledgeScreensEndpoints.PKS, "3").get("sicons")).split(",")[0]);

		confirm(pkActivity, started, form);
		assertTrue(shows(pkActivity, "谁是背诗王"));
	}

	@Test
	public void formRefusesAPastDateAndAPkWithoutPictures() throws Exception {
		// The form is started directly with a state value and no pkId, so no PK page sits behind
		// it.
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubId", "9");
		bundle.putSerializable("identitys", "1");
		bundle.putInt("state", 1);
		CreateAndEditerPKActivity form = TestHelper.start(CreateAndEditerPKActivity.class, bundle);
		((EditText) form.findViewById(R.id.pk_title)).setText("跳绳大赛");
		((EditText) form.findViewById(R.id.pk_instroduce)).setText("一分钟跳绳");
		form.findViewById(R.id.btn_createpk_commit).performClick();
		// With no end date picked, the date check fires before the picture check.
		assertEquals("请选择截止日期", ShadowToast.getTextOfLatestToast());

		pickEndDate(form, 0);
		assertEquals("截止日期不能早于今天", ShadowToast.getTextOfLatestToast());
		// A refused date leaves the field empty, so a later submit would ask for a date again.
		assertEquals("", ((TextView) form.findViewById(R.id.tv_pk_enddate)).getText().toString());

		pickEndDate(form, 1);
		form.findViewById(R.id.btn_createpk_commit).performClick();
		assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());
		// The table still holds only the PK from setUp, and the form stays open after the refusal.
		assertEquals(1, Db.select(KnowledgeScreensEndpoints.PKS).size());
		assertFalse(form.isFinishing());
	}
}
