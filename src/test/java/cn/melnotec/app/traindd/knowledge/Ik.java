/*
 * Shared helpers for the knowledge-area tests. seed puts the fixed member and category base
 * together with the JSON sections each test supplies and passes the result to TestHelper.seed, and
 * questions builds one such section. A test seeds first, usually in setUp, before it starts any
 * activity. After that, next reads which screen an activity opened, and rows reads the rows a
 * pull-to-refresh list has loaded. pickPicture drives an activity through the gallery and crop
 * screens in the order those screens are started.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.utils.corppicture.CropImageActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 涨知识区域的测试共用：种子、启动的下一页、下拉列表的行、配图（登录、启动、等待见 TestHelper）
 */
class Ik {
	/** 会员 u1（小明妈妈）、u2（豆豆爸爸），二级分类 c1 数学（一级 p1） */
	static final String BASE = "\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\",\"status\":\"1\"},"
			+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"豆豆爸爸\",\"status\":\"1\"}],"
			+ "\"categories\":[{\"code\":\"p1\",\"name\":\"学科\",\"type\":\"1\"},"
			+ "{\"code\":\"c1\",\"name\":\"数学\",\"pcode\":\"p1\",\"type\":\"2\",\"pubdesc\":\"算一算\"}]";

	/** n 道 c1 分类的题（u2 出的），第 i 题标题 "题i"，正确答案 "对i" 排在第 (i % 2) 个 */
	static String questions(int n) {
		// The section is built as a JSON array of question objects, each holding its answer list.
		StringBuilder sb = new StringBuilder("\"ik_questions\":[");
		for (int i = 1; i <= n; i++) {
			// Answer ids come from the question number, so question 3 gets right id 31 and wrong
			// id 32, and no two questions share an id.
			String right = "{\"properties\":{\"id\":\"" + (i * 10 + 1) + "\",\"content\":\"对" + i + "\",\"istrue\":\"1\"}}";
			String wrong = "{\"properties\":{\"id\":\"" + (i * 10 + 2) + "\",\"content\":\"错" + i + "\",\"istrue\":\"0\"}}";
			// Elements after the first are preceded by a comma, so n = 0 yields an empty array.
			// Odd numbers put the wrong answer first: question 1 lists the wrong answer then the
			// right one, and question 2 lists them the other way round.
			sb.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"题").append(i)
					.append("\",\"caccode\":\"c1\",\"capcode\":\"p1\",\"canames\":\"数学\",\"createucode\":\"u2\",\"answerlst\":[")
					.append(i % 2 == 0 ? right + "," + wrong : wrong + "," + right).append("]}");
		}
		return sb.append("]").toString();
	}

	/**
	 * Each part is appended after a comma inside one object, so every part must be a complete
	 * "key":value pair. Calling seed() with no parts seeds only the members and categories in
	 * BASE.
	 */
	static void seed(String... parts) {
		StringBuilder sb = new StringBuilder("{").append(BASE);
		for (String part : parts) {
			sb.append(",").append(part);
		}
		TestHelper.seed(sb.append("}").toString());
	}

	/** 界面启动的下一页（没有时为 null） */
	static Intent next(Activity activity) {
		// Returns the next intent the activity started and not yet read, so two calls in a row
		// report two different starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 下拉列表的行（不含下拉刷新加的头尾）；还没有时为 null */
	static ListAdapter rows(PullToRefreshListView list) {
		// Once the pull-to-refresh list adds its header and footer, its adapter is a
		// HeaderViewListAdapter. Unwrapping it keeps getCount and getItem from counting those
		// extra views; before any adapter is set, null passes through unchanged.
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * 像用户那样配图：点图片位，选“相册”，相册返回一张真实的小 PNG，裁剪页（CropImageActivity）保存后把结果交回
	 */
	static void pickPicture(Activity activity, int slotId) throws Exception {
		// Tapping the picture slot and then the album choice must happen first, because they start
		// the gallery request read below.
		activity.findViewById(slotId).performClick();
		TestHelper.clickText(activity, "相册");
		// A real 40x30 PNG with one coloured pixel is written so the cropper gets image data it
		// can decode.
		File png = File.createTempFile("pick", ".png");
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ImageIO.write(image, "png", png);
		// The gallery request is answered with the file's URI. The test then expects the activity
		// to have started the crop request, which the next call reads.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The real CropImageActivity is built from the crop intent. Saving there sets its result,
		// which is handed back to the first activity as if the crop screen had finished.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.btn_crop_save).performClick();
		shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}
}
