/*
 * Covers creating a club and the leader editing one through CreateAndEditerClubActivity, whose
 * mode comes from the "state" bundle int: 1 creates, 2 edits the Club passed as "clubInfo". The
 * create test stores two categories locally, fills the name and description, picks the subcategory
 * from a popup, sends the county broadcast and feeds gallery and crop results before submitting.
 * The stored club must carry the leader's ucode, the child category code, the joined city names
 * and an icon. The edit test first tries a name another club uses, expects rejection with the row
 * unchanged, then renames successfully and checks what is returned to the caller.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import backend.ClubEndpoints;
import backend.Db;
import cn.melnotec.app.dao.CommonDao;
import cn.melnotec.app.entiy.Category;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CreateAndEditerClubActivity;

/** 创建提升团（选分类、城市、图标后提交）和团长修改资料 */
@RunWith(RobolectricTestRunner.class)
public class CreateAndEditerClubActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"descript\":\"读绘本\",\"cucode\":\"u1\",\"isshow\":\"1\"},"
				+ "{\"id\":\"2\",\"name\":\"户外运动团\",\"cucode\":\"u9\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aNewClubIsCreatedWithItsCategoryCityAndLogo() throws Exception {
		// 下载服务存入本地的分类
		List<Category> categories = new ArrayList<Category>();
		// "早教" is top-level (empty pcode) with code "10". "感统" has pcode "10", so it is the child
		// with code "101" that the stored club's categoryccode must equal.
		categories.add(category("早教", "", "10", "1"));
		categories.add(category("感统", "10", "101", "2"));
		new CommonDao(RuntimeEnvironment.getApplication()).addAllCategorys(categories);
		Bundle state = new Bundle();
		state.putInt("state", 1);
		CreateAndEditerClubActivity activity = TestHelper.start(CreateAndEditerClubActivity.class, state);

		((EditText) activity.findViewById(R.id.et_club_name)).setText("感统训练团");
		((EditText) activity.findViewById(R.id.et_club_description)).setText("一起做感统游戏");
		activity.findViewById(R.id.ll_club_sort).performClick();
		// The category picker shows in a PopupWindow, so its second-level list is reached through
		// the latest popup's content view.
		ListView second = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_select_csort);
		// Row 0 of the second-level list is "感统", the only child of "10", giving categoryccode
		// "101".
		second.performItemClick(second.getChildAt(0), 0, 0);
		// 选城市页（SelectCountyActivity）选好区县后发的广播
		Intent county = new Intent("cn.melnotec.traindd.select.county");
		// The action and extra keys must match what the activity's receiver reads. The stored
		// citynames "北京 朝阳区" is cityName and value joined by a space.
		county.putExtra("value", "朝阳区").putExtra("key", "110105").putExtra("cityName", "北京").putExtra("cityCode", "110100");
		activity.sendBroadcast(county);
		// 从相册选图，再裁剪
		activity.findViewById(R.id.iv_club_logo).performClick();
		TestHelper.clickText(activity, "相册");
		// A few bytes are written to a temp file whose URI and path are then returned as the
		// gallery and crop results.
		File logo = File.createTempFile("logo", ".png");
		FileOutputStream out = new FileOutputStream(logo);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		// The first pending request for a result is the gallery pick, answered with the file URI
		// as data.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(logo)));
		// The second is the crop step, answered through the "path" extra that leads to the stored
		// icon.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("path", logo.getPath()));

		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("提升团创建成功"));
		assertTrue(activity.isFinishing());
		Map<String, Object> club = Db.first(ClubEndpoints.CLUBS, "name", "感统训练团");
		assertEquals("u1", club.get("cucode"));
		assertEquals("101", club.get("categoryccode"));
		assertEquals("北京 朝阳区", club.get("citynames"));
		assertNotNull(club.get("icon"));
	}

	@Test
	public void theLeaderRenamesTheClubButNotToATakenName() throws Exception {
		Club club = new Club();
		// Club 1 is led by u1, the logged-in member, so the edit is made by its leader.
		club.setClubId("1");
		club.setClubName("亲子阅读团");
		club.setDescript("读绘本");
		club.setCategory("早教 感统");
		club.setCitynames("北京 朝阳区");
		club.setIsShow("1");
		Bundle bundle = new Bundle();
		bundle.putInt("state", 2);
		bundle.putSerializable("clubInfo", club);
		CreateAndEditerClubActivity activity = TestHelper.start(CreateAndEditerClubActivity.class, bundle);
		EditText name = (EditText) activity.findViewById(R.id.et_club_name);
		assertEquals("亲子阅读团", name.getText().toString());

		// "户外运动团" is club 2's name, so this submit must be refused.
		name.setText("户外运动团");
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("提升团名称已经存在,请更换一个提升团名称"));
		// The refused submit must leave the stored name unchanged.
		assertEquals("亲子阅读团", Db.find(ClubEndpoints.CLUBS, "1").get("name"));

		name.setText("绘本共读团");
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("提升团修改成功"));
		assertEquals("绘本共读团", Db.find(ClubEndpoints.CLUBS, "1").get("name"));
		// On success the activity returns result code 4097 and the edited Club under
		// initValues/clubInfo.
		assertEquals(4097, shadowOf(activity).getResultCode());
		assertEquals("绘本共读团", ((Club) shadowOf(activity).getResultIntent().getBundleExtra("initValues")
				.getSerializable("clubInfo")).getClubName());
	}

	/**
	 * Builds a Category with sort fixed at "1"; pcode links a child to its parent's code.
	 */
	private static Category category(String name, String pcode, String code, String type) {
		Category c = new Category();
		c.setSort("1");
		c.setName(name);
		c.setPcode(pcode);
		c.setCode(code);
		c.setType(type);
		return c;
	}
}
