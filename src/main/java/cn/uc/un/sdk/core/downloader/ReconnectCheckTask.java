/*
 * Runs after a disconnect and calls the downloader's onNetworkDisconnected only if the network is
 * still down.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.common.util.NetworkUtils;

final class ReconnectCheckTask implements Runnable {

	/**
	 * 外部类句柄
	 */
	final DownloadServiceProvider provider;

	/**
	 * @param downloadServiceProvider
	 *            服务提供者
	 */
	ReconnectCheckTask(DownloadServiceProvider downloadServiceProvider) {
		provider = downloadServiceProvider;
	}

	@Override
	public final void run() {
		if (!NetworkUtils.isNetworkConnected(AppApplication
				.getApplicationContext())) {
			long now = System.currentTimeMillis();
			long interval = now - provider.mLastDisConnectedTime;
			// Each disconnect overwrites the recorded time. With a check run 20000 ms after each
			// disconnect, drops at t=0 and t=15000 make the first check see 5000 ms and skip; only
			// the second check acts.
			if (interval >= 20000L) {
				provider.mDownloader.onNetworkDisconnected();
			}
		}

	}

}
