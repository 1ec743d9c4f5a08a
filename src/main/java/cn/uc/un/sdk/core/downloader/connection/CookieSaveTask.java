/*
 * Runnable that stores the given cookie in DownloaderPrefs and saves it. DownloadThread queues one
 * through AppApplication.runDelay when a response brings a new cookie.
 */
package cn.uc.un.sdk.core.downloader.connection;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.db.DownloaderPrefs;

final class CookieSaveTask implements Runnable {
	
	final DownloadThread owner;
	
	final String cookie;
	
	CookieSaveTask(DownloadThread owner, String cookie) {
		this.owner = owner;
		this.cookie = cookie;
	}

	@Override
	public final void run() {
		DownloaderPrefs.getInstance(AppApplication.getApplicationContext()).setCookie(cookie);
		DownloaderPrefs.getInstance(AppApplication.getApplicationContext()).save();
	}
}
