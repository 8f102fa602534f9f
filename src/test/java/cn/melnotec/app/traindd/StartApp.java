/*
 * Launches the app the way a home screen would and drives it to the main screen, acting as the
 * user only where the first-run guide waits. It starts the local backend, opens the manifest's
 * launch intent through Host, then steps Host in 100 ms rounds. Whenever a visible ViewPager is on
 * screen, it pages forward or taps the visible button. Once MainActivity is current, it lets the
 * app run three more seconds, prints the visible texts and renders the decor view to a PNG. If the
 * deadline passes first, the test fails.
 */
package cn.melnotec.app.traindd;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import cn.melnotec.app.traindd.activity.MainActivity;

/**
 * 启动器：`mvn -B test -Pstart [-Dtraindd.seed=种子文件]`。
 * 启动后台替身（设置了 traindd.seed 时由它载入种子），像桌面那样按清单里的 MAIN/LAUNCHER 启动入口界面，
 * 只做宿主的事（Host）；界面等用户时（首次进入的引导页）像用户那样翻到最后一页、点显示出来的按钮。
 * 到达 MainActivity 后让它加载一会儿，打印屏幕上显示的文字，把屏幕画到 target/start.png；到不了就失败。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** 到达主界面的期限（应用的时钟） */
	private static final long TIMEOUT_MS = 60 * 1000;
	/** 到达主界面后让它加载的时间（应用的时钟） */
	private static final long SETTLE_MS = 3 * 1000;

	/**
	 * One Host per test instance; it holds the current activity and the started services for the
	 * whole run.
	 */
	private final Host host = new Host();

	/**
	 * Native graphics mode makes decor.draw produce real pixels for the PNG. The qualifiers fix
	 * the screen at 360x640 dp, xhdpi, so the image does not depend on the default device
	 * configuration.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void start() throws Exception {
		// Must run before the app's classes read the server setting, which is why it comes before
		// the first activity is built.
		System.out.println("backend stand-in: " + TestHelper.startServer());
		host.verbose = true;

		Application app = RuntimeEnvironment.getApplication();
		// Resolves the MAIN/LAUNCHER entry from the manifest instead of naming a class, so the run
		// follows whatever the manifest declares.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertTrue("no MAIN/LAUNCHER activity in the manifest", launch != null);
		host.open(launch);

		// Uses the same 100 ms accounting as Host.runUntil, so 60000 ms allows 600 steps. The
		// pager check follows each step, so the user acts at most once per step: one swipe or one
		// tap.
		for (long waited = 0; !(host.current() instanceof MainActivity) && waited < TIMEOUT_MS; waited += 100) {
			host.step();
			// Any screen with a shown ViewPager triggers the user actions; that is how the guide
			// is recognised.
			if (find(host.current().getWindow().getDecorView(), ViewPager.class) != null) {
				actAsUser();
			}
		}
		assertTrue("MainActivity not reached; stopped at " + host.current().getClass().getName(),
				host.current() instanceof MainActivity);
		host.run(SETTLE_MS);

		View decor = host.current().getWindow().getDecorView();
		System.out.println("reached " + host.current().getClass().getName() + "; visible texts:");
		printTexts(decor);
		File png = new File("target/start.png");
		writePng(decor, png);
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	/** 显示着可翻页的页面（引导页）时，像用户那样：向后翻一页；已在最后一页时点显示出来的按钮 */
	private void actAsUser() {
		View decor = host.current().getWindow().getDecorView();
		ViewPager pager = find(decor, ViewPager.class);
		// With no adapter, last is 0, so the pager counts as already on its last page and the code
		// goes on to tap a button.
		int last = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount() - 1;
		if (pager.getCurrentItem() < last) {
			// Pages are printed 1-based: from item 0 of a 3-page adapter it prints "page 2 of 3".
			System.out.println("user swipes to page " + (pager.getCurrentItem() + 2) + " of " + (last + 1));
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			return;
		}
		// Takes the first visible Button in tree order. Nothing is tapped if none is shown.
		Button button = find(decor, Button.class);
		if (button != null) {
			System.out.println("user taps \"" + button.getText() + "\"");
			button.performClick();
		}
	}

	/** 视图树中第一个显示着的某类视图 */
	private static <T extends View> T find(View view, Class<T> type) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped as a whole.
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

	/** 打印屏幕上显示着的文字（TextView，按钮加方括号） */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Skips blank text and views with no visible area on screen.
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
		// Math.max(1, ...) keeps createBitmap from getting a zero size when the decor has no
		// layout size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Creates the target directory if it is missing, before the stream opens the file.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
