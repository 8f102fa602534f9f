/*
 * Plays the part of the Android system for Robolectric tests and the launcher: it builds
 * activities from intents and drives the main looper forward in 100 ms steps. After each step it
 * launches any service or activity the app asked to start. The current activity controller and the
 * map of service controllers are the state kept across calls. open moves the previous activity to
 * stopped or destroyed, and step feeds pending starts back into open and startService. Callers
 * open one activity first, then drive everything else through step, run or runUntil.
 */
package cn.melnotec.app.traindd;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

/**
 * 替宿主（Android 系统）做的事，启动器和测试共用：推进时钟空转主线程，启动界面启动的界面和服务，
 * 前一个界面停下（已 finish 的销毁）。界面自己的逻辑一概不做。
 */
public class Host {

	/**
	 * Keyed by service class name, so a second start of the same service reuses its controller
	 * instead of creating another instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private ActivityController<? extends Activity> current;
	/** 启动过的界面的类名，按启动先后 */
	public final List<String> opened = new ArrayList<String>();
	/** 为 true 时把启动的界面和服务打印出来 */
	boolean verbose;

	/** 当前界面（最后启动的那个） */
	public Activity current() {
		return current == null ? null : current.get();
	}

	/** 像系统那样按 intent 启动一个界面 */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) throws Exception {
		// The intent must name an explicit component; without one getComponent returns null and
		// this line throws.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (verbose) {
			System.out.println("start activity " + cls.getName());
		}
		opened.add(cls.getName());
		ActivityController<? extends Activity> previous = current;
		// The new activity is fully set up before the old one is paused, so both exist briefly.
		// The previous one is destroyed only if it called finish; otherwise it stays stopped, like
		// one kept on the back stack.
		current = Robolectric.buildActivity(cls, intent).setup();
		if (previous != null) {
			if (previous.get().isFinishing()) {
				previous.pause().stop().destroy();
			} else {
				previous.pause().stop();
			}
		}
		return current.get();
	}

	/** 一轮：时钟前进 100ms 并空转主线程，启动被启动的服务和界面 */
	public void step() throws Exception {
		// idleFor advances the looper's fake clock by 100 ms and runs whatever became due. The
		// short real sleep gives background threads time to post their results before pending
		// starts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(10);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent service;
		// Every pending service start is handled in one step, but only one activity start, so a
		// chain of activity starts takes one step each.
		while ((service = app.getNextStartedService()) != null) {
			startService(service);
		}
		Intent next = app.getNextStartedActivity();
		if (next != null) {
			open(next);
		}
	}

	/**
	 * 一轮一轮地运行，直到当前界面是这一类的（返回它）或应用的时钟走过 timeoutMs（返回 null）
	 */
	public <T extends Activity> T runUntil(Class<T> type, long timeoutMs) throws Exception {
		// Each step counts as 100 ms of app time, so timeoutMs 10000 allows up to 100 steps. The
		// type is checked before stepping, so an activity that is already current returns without
		// running a step.
		for (long waited = 0; !type.isInstance(current()) && waited < timeoutMs; waited += 100) {
			step();
		}
		return type.isInstance(current()) ? type.cast(current()) : null;
	}

	/** 一轮一轮地运行，直到条件成立或应用的时钟走过 timeoutMs；返回条件是否成立 */
	public boolean runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		for (long waited = 0; waited < timeoutMs; waited += 100) {
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			step();
		}
		// One last check after the final step, so a condition made true by that step still counts.
		return Boolean.TRUE.equals(condition.call());
	}

	/** 运行 ms 毫秒（应用的时钟） */
	public void run(long ms) throws Exception {
		for (long waited = 0; waited < ms; waited += 100) {
			step();
		}
	}

	/** 启动服务：第一次时创建它，以后再启动同一服务只送去新的命令（像系统对运行中的服务那样） */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			if (verbose) {
				System.out.println("start service " + name);
			}
			controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			services.put(name, controller);
		}
		// The start id is the size of the map, which grows only when a new service is created.
		// Repeated starts of one service therefore reuse the same id.
		controller.withIntent(intent).startCommand(0, services.size());
	}
}
