/*
 * Adapter that turns a VoidListener event into DownloadServiceProvider.scheduleNext; onCreate
 * passes it to TaskManager.refreshTasks so the command deque starts draining when it fires.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.core.downloader.action.VoidListener;

/**
 * 任务调度监听器
 * 
 */
final class ScheduleNextListener implements VoidListener{

	/**
	 * 外部类句柄
	 */
	final DownloadServiceProvider provider;

	/**
	 * @param provider
	 *            服务提供者
	 */
	ScheduleNextListener(DownloadServiceProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void onEvent() {
		provider.scheduleNext();
	}

}
