/*
 * Wraps one queued command: it runs the command, logs any Exception it throws, and calls
 * scheduleNext in a finally block, so a failing command does not stall the commands queued behind
 * it.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.common.log.Logger;

/**
 * 调度任务构造
 * 
 */
final class ScheduledRunnable implements Runnable {

	/**
	 * 外部类句柄
	 */
	final DownloadServiceProvider provider;

	/**
	 * 任务
	 */
	private final Runnable task;

	/**
	 * 调度任务构造
	 * 
	 * @param provider
	 *            服务提供者
	 * @param task
	 *            任务
	 */
	ScheduledRunnable(DownloadServiceProvider provider, Runnable task) {
		this.provider = provider;
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			task.run();
		} catch (Exception e) {
			Logger.error("ScheduledRunnable", "run", "fail to run task", e);
		} finally {
			provider.scheduleNext();
		}
	}
}
