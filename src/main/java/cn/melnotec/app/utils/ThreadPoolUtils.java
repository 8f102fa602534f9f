/*
 * Hands out one shared fixed pool of five threads, created on first use and created again if a
 * caller has shut it down.
 */
package cn.melnotec.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类：所有后台任务共用一个线程池
 */
public class ThreadPoolUtils {

	/** 线程数 */
	private static final int POOL_SIZE = 5;

	private static ExecutorService executor;

	/**
	 * 得到共用的线程池
	 */
	public static synchronized ExecutorService getExecutor() {
		// A shut-down pool cannot accept tasks, so it is replaced rather than returned;
		// synchronized keeps two first callers from creating two pools.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(POOL_SIZE);
		}
		return executor;
	}

	public static ExecutorService getInstance() {
		return getExecutor();
	}

	public static ExecutorService getThreadPool() {
		return getExecutor();
	}
}
