package cn.melnotec.app.traindd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import cn.melnotec.app.traindd.activity.MainActivity;

/**
 * 启动器：`mvn -B test -Pstart [-Dtraindd.seed=种子文件]`。
 * 启动后台替身（设置了 traindd.seed 时由它载入种子），按清单里的 MAIN/LAUNCHER 启动入口界面，
 * 只做宿主的事：空转主线程（推进时钟以送出延时消息）、启动界面启动的界面和服务，
 * 界面等用户时（首次进入的引导页）像用户那样翻到最后一页、点显示出来的按钮。
 * 到达 MainActivity 后打印屏幕上显示的文字，把屏幕画到 target/start.png；到不了就失败。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** 到达主界面的期限（真实时间） */
	private static final long TIMEOUT_MS = 60 * 1000;
	/** 到达主界面后让它加载的时间（真实时间） */
	private static final long SETTLE_MS = 3 * 1000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private ActivityController<? extends Activity> current;

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		System.out.println("backend stand-in: " + TestHelper.startServer());

		// 桌面启动应用的方式：清单里 MAIN/LAUNCHER 的界面
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertTrue("no MAIN/LAUNCHER activity in the manifest", launch != null);
		open(launch);

		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		long settled = 0;
		while (System.currentTimeMillis() < deadline) {
			runHost();
			if (current.get() instanceof MainActivity) {
				if (settled == 0) {
					settled = System.currentTimeMillis() + SETTLE_MS;
				} else if (System.currentTimeMillis() > settled) {
					break;
				}
			} else if (waitsForUser()) {
				actAsUser();
			}
		}
		assertTrue("MainActivity not reached; stopped at " + current.get().getClass().getName(),
				current.get() instanceof MainActivity);

		View decor = current.get().getWindow().getDecorView();
		System.out.println("reached " + current.get().getClass().getName() + "; visible texts:");
		printTexts(decor);
		File png = new File("target/start.png");
		writePng(decor, png);
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	/** 宿主的一轮：推进时钟空转主线程，启动被启动的服务和界面 */
	private void runHost() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(10);
		ShadowApplication shadowApp = shadowOf(app);
		Intent service;
		while ((service = shadowApp.getNextStartedService()) != null) {
			startService(service);
		}
		Intent next = shadowApp.getNextStartedActivity();
		if (next != null) {
			open(next);
		}
	}

	/** 启动一个界面；前一个界面停下，已 finish 的销毁 */
	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("start activity " + cls.getName());
		ActivityController<? extends Activity> previous = current;
		current = Robolectric.buildActivity(cls, intent).setup();
		if (previous != null) {
			if (previous.get().isFinishing()) {
				previous.pause().stop().destroy();
			} else {
				previous.pause().stop();
			}
		}
	}

	/** 启动服务：第一次创建它，以后再启动同一服务时只送去新的命令 */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			System.out.println("start service " + name);
			controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			services.put(name, controller);
		}
		controller.withIntent(intent).startCommand(0, services.size());
	}

	/** 界面显示着可翻页的页面（引导页），没有别的事可做：等用户 */
	private boolean waitsForUser() {
		return find(current.get().getWindow().getDecorView(), ViewPager.class) != null;
	}

	/** 像用户那样：向后翻一页；已在最后一页时点显示出来的按钮 */
	private void actAsUser() {
		View decor = current.get().getWindow().getDecorView();
		ViewPager pager = find(decor, ViewPager.class);
		int last = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount() - 1;
		if (pager.getCurrentItem() < last) {
			System.out.println("user swipes to page " + (pager.getCurrentItem() + 2) + " of " + (last + 1));
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			return;
		}
		Button button = find(decor, Button.class);
		if (button != null) {
			System.out.println("user taps \"" + button.getText() + "\"");
			button.performClick();
		}
	}

	/** 视图树中第一个显示着的某类视图 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (!view.isShown()) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 打印屏幕上显示着的文字（TextView、Button） */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
				System.out.println("  " + (view instanceof Button ? "[" + text + "]" : text.toString()));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static void writePng(View decor, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
