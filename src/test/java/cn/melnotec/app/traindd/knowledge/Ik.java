package cn.melnotec.app.traindd.knowledge;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.utils.corppicture.CropImageActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 涨知识区域的测试共用：种子、登录状态、按调用方的方式启动界面、等待
 */
class Ik {
	/** 会员 u1（小明妈妈）、u2（豆豆爸爸），二级分类 c1 数学（一级 p1） */
	static final String BASE = "\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\",\"status\":\"1\"},"
			+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"豆豆爸爸\",\"status\":\"1\"}],"
			+ "\"categories\":[{\"code\":\"p1\",\"name\":\"学科\",\"type\":\"1\"},"
			+ "{\"code\":\"c1\",\"name\":\"数学\",\"pcode\":\"p1\",\"type\":\"2\",\"pubdesc\":\"算一算\"}]";

	/** n 道 c1 分类的题（u2 出的），第 i 题标题 "题i"，正确答案 "对i" 排在第 (i % 2) 个 */
	static String questions(int n) {
		StringBuilder sb = new StringBuilder("\"ik_questions\":[");
		for (int i = 1; i <= n; i++) {
			String right = "{\"properties\":{\"id\":\"" + (i * 10 + 1) + "\",\"content\":\"对" + i + "\",\"istrue\":\"1\"}}";
			String wrong = "{\"properties\":{\"id\":\"" + (i * 10 + 2) + "\",\"content\":\"错" + i + "\",\"istrue\":\"0\"}}";
			sb.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"题").append(i)
					.append("\",\"caccode\":\"c1\",\"capcode\":\"p1\",\"canames\":\"数学\",\"createucode\":\"u2\",\"answerlst\":[")
					.append(i % 2 == 0 ? right + "," + wrong : wrong + "," + right).append("]}");
		}
		return sb.append("]").toString();
	}

	static void seed(String... parts) {
		StringBuilder sb = new StringBuilder("{").append(BASE);
		for (String part : parts) {
			sb.append(",").append(part);
		}
		TestHelper.seed(sb.append("}").toString());
	}

	/** 像登录成功后那样记下会员（LoginActivity 保存 userid、ucode） */
	static void loggedIn(String userid, String ucode) {
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		biz.setUserid(userid);
		biz.setUcode(ucode);
	}

	/** 以 initValues（enterPage 的方式）启动界面 */
	static <T extends Activity> T start(Class<T> type, Bundle initValues) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (initValues != null) {
			intent.putExtra("initValues", initValues);
		}
		return TestHelper.settled(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** 用界面启动下一页时的 intent 启动它 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent started) throws Exception {
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		return TestHelper.settled(Robolectric.buildActivity(type, started).setup().get());
	}

	/** 界面启动的下一页（没有时为 null） */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 下拉列表的行（不含下拉刷新加的头尾）；还没有时为 null */
	static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static boolean toast(final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static boolean until(Callable<Boolean> condition) throws Exception {
		return TestHelper.waitFor(condition, 5000);
	}

	/** 点界面上显示着这段文字的控件（例如选项框的“相册”） */
	static void clickText(Activity activity, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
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

	/**
	 * 像用户那样配图：点图片位，选“相册”，相册返回一张真实的小 PNG，裁剪页（CropImageActivity）保存后把结果交回
	 */
	static void pickPicture(Activity activity, int slotId) throws Exception {
		activity.findViewById(slotId).performClick();
		clickText(activity, "相册");
		File png = File.createTempFile("pick", ".png");
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ImageIO.write(image, "png", png);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.btn_crop_save).performClick();
		shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}
}
