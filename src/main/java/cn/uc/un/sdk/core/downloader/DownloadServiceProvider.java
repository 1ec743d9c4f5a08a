/*
 * Process-wide owner of the download service state: the IPC binder, a deque of pending command
 * runnables and the DownloadManager. Commands from DownloadBinder land in handleRunnable. Once
 * TaskManager reports ready, scheduleNext posts the head of the deque wrapped in a
 * ScheduledRunnable, which calls scheduleNext again after running, so the deque drains one post
 * after another. Connection events go straight to the downloader, while disconnects are handled
 * later through ReconnectCheckTask.
 */
package cn.uc.un.sdk.core.downloader;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.Logger;
import cn.uc.un.sdk.core.common.queue.BoundedDeque;
import cn.uc.un.sdk.core.common.receiver.NetWorkReceiver;
import cn.uc.un.sdk.core.common.receiver.NetWorkStateListener;
import cn.uc.un.sdk.core.downloader.action.DownloadManager;
import cn.uc.un.sdk.core.downloader.action.TaskManager;
import cn.uc.un.sdk.core.downloader.ipc.DownloadServiceStub;

import java.util.NoSuchElementException;

/**
 * service的provider
 * 
 */
public class DownloadServiceProvider implements NetWorkStateListener {

	private static final String TAG = DownloadServiceProvider.class
			.getSimpleName();

	private static DownloadServiceProvider sInstance = null;

	/**
	 * Created in onCreate and released in onDestroy; command runnables read it only when they run.
	 */
	DownloadManager mDownloader;

	/**
	 * Wall-clock time of the latest disconnect, or -1 until one is seen; ReconnectCheckTask
	 * compares the current time against it.
	 */
	long mLastDisConnectedTime = -1;

	private DownloadServiceStub mBinder = new DownloadBinder(this);

	private BoundedDeque mRunDeque = new BoundedDeque(10);

	public static DownloadServiceProvider getInstance() {
		if (sInstance == null) {
			synchronized (DownloadServiceProvider.class) {
				if (sInstance == null) {
					sInstance = new DownloadServiceProvider();
				}
			}
		}
		return sInstance;
	}

	final void handleRunnable(Runnable runnable) {
		mRunDeque.enqueue(runnable);
		// Before TaskManager is ready, commands only accumulate; ScheduleNextListener, passed to
		// refreshTasks in onCreate, starts the drain.
		if (TaskManager.getInstance().isReady()) {
			scheduleNext();
		}
	}

	final void scheduleNext() {
		try {
			if (!mRunDeque.isEmpty()) {
				Runnable r = (Runnable) mRunDeque.dequeue();
				AppApplication.runDelay(new ScheduledRunnable(this, r));
			}
		} catch (NoSuchElementException e) {
			Logger.error(TAG, "scheduleNext", "no such element", e);
		} catch (Exception ex) {
			Logger.error(TAG, "scheduleNext", "fail to schedule next", ex);
		}
	}

	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind...");
		return mBinder;
	}

	public void onCreate() {
		// 上下文未初始化时结束当前进程
		if (AppContext.applicationContext == null
				|| AppContext.parentContext == null) {
			Process.killProcess(Process.myPid());
		}
		Log.d(TAG, "DownloadsServicePro onCreate...");
		// Must be assigned before NetWorkReceiver.register, which calls back into this listener
		// synchronously, and the connected callback uses mDownloader.
		mDownloader = new DownloadManager();
		NetWorkReceiver.register(AppApplication.getApplicationContext(), this);
		TaskManager.getInstance().refreshTasks(new ScheduleNextListener(this));
	}

	public void onDestroy() {
		Log.d(TAG, "DownloadsServicePro onDestroy...");
		NetWorkReceiver
				.unregister(AppApplication.getApplicationContext(), this);
		mDownloader.release();
	}

	@Override
	public void onNetWorkStateConnected(int netWorkType) {
		mDownloader.onNetworkChanged(
				netWorkType == ConnectivityManager.TYPE_MOBILE, true);
	}

	@Override
	public void onNetWorkStateDisConnected() {
		mLastDisConnectedTime = System.currentTimeMillis();
		AppApplication.runDelay(new ReconnectCheckTask(this),
				20000L);
	}

	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind...");
		return true;
	}
}
