/*
 * Limits concurrent downloads to maxRunning. A task queued in waitDeque is admitted to
 * virtualWaitDeque as state 2 while the two virtual deques together hold fewer than maxRunning. It
 * then moves to virtualRunDeque, with a runner in runMap, while fewer than maxRunning runners are
 * mapped. Tasks whose isScheduled is true bypass both limits and run from unScheduleMap. Runners
 * report back through onTaskEnd, which frees slots and calls scheduleNext, and launch their
 * segment threads through onSegmentStart.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.util.Log;

import cn.uc.un.sdk.core.common.queue.BoundedDeque;
import cn.uc.un.sdk.core.downloader.connection.BaseDownloadTask;
import cn.uc.un.sdk.core.downloader.connection.DefaultDownloadTask;
import cn.uc.un.sdk.core.downloader.connection.DownloadThread;
import cn.uc.un.sdk.core.downloader.connection.NonResumableTask;
import cn.uc.un.sdk.core.downloader.connection.TaskListener;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskScheduler implements TaskListener {

	private static final String TAG = TaskScheduler.class.getSimpleName();

	private BoundedDeque waitDeque;

	private BoundedDeque virtualWaitDeque;

	private BoundedDeque virtualRunDeque;

	/**
	 * Keyed by unique id; an entry can outlive its task's place in virtualRunDeque until onTaskEnd
	 * removes it.
	 */
	private Map runMap;

	private Map unScheduleMap;

	private int maxRunning;

	private TaskManager listener;

	protected TaskScheduler(int max, TaskManager listener) {
		this.maxRunning = 2;
		this.listener = listener;
		this.waitDeque = new BoundedDeque(6);
		this.virtualRunDeque = new BoundedDeque(3);
		this.virtualWaitDeque = new BoundedDeque(3);
		this.unScheduleMap = new HashMap(3);
		this.runMap = new HashMap(3);
		this.maxRunning = max;
	}

	/**
	 * Static, so one pool serves every instance. Core size 0 with a SynchronousQueue runs each
	 * segment at once on an idle or new thread, and idle threads exit after 60 seconds.
	 */
	private static ThreadPoolExecutor executor;

	protected static void shutdownExecutor() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	/**
	 * Admits at most one task per call, marking it state 2 and trying to start it at once.
	 */
	protected final void promoteWaiting() {
		boolean hasPending = waitDeque.size() > 0;
		if (hasPending && hasCapacity()) {
			TaskInfo task = (TaskInfo) waitDeque.takeNext();
			virtualWaitDeque.append(task);
			listener.changeTaskState(task, 2);
			startVirtualRun();
		}
	}

	private BaseDownloadTask createTaskRunner(TaskInfo task) {
		return task.isSingleThread() ? new NonResumableTask(
				task, this) : new DefaultDownloadTask(task, this);
	}

	private void startVirtualRun() {
		// Gated by runMap size rather than virtualRunDeque size, so paused or removed runners keep
		// their slot until onTaskEnd drops their entry.
		boolean hasWaiting = virtualWaitDeque.size() > 0;
		boolean underLimit = runMap.size() < maxRunning;
		if (hasWaiting && underLimit) {
			TaskInfo task = (TaskInfo) virtualWaitDeque.takeNext();
			virtualRunDeque.append(task);
			Log.d(TAG, "add to Runmap and VirtualRunDeque..." + task.getShowName());
			BaseDownloadTask runner = createTaskRunner(task);
			if (runMap == null) {
				runMap = new HashMap(3);
			}
			runMap.put(task.getUniqueId(), runner);
			runner.start();
		}
	}

	private int runningCount() {
		return virtualRunDeque.size() + virtualWaitDeque.size();
	}

	private boolean hasCapacity() {
		return runningCount() < maxRunning;
	}

	/**
	 * Fills a free runner slot first, then admits one queued task, which may also start if another
	 * slot is open.
	 */
	protected final void scheduleNext() {
		startVirtualRun();
		promoteWaiting();
	}

	protected final void setMaxTask(int newMax) {
		int diff = newMax - maxRunning;
		if (diff != 0) {
			maxRunning = newMax;
			Log.d(TAG, "now change the max task to " + newMax);
			if (diff > 0) {
				for (int i = 0; i < diff; i++) {
					scheduleNext();
				}
			} else {
				// Lowering the limit re-enqueues the newest admitted tasks, waiters before
				// runners, until runningCount fits. For example, going from 3 to 1 with two
				// running and one waiting re-enqueues the waiter and one runner.
				if (runningCount() > newMax) {
					int limit = virtualWaitDeque.size();
					int i;
					for (i = 0; i < limit; i++) {
						if (runningCount() > newMax) {
							TaskInfo t = (TaskInfo) virtualWaitDeque.takeLast();
							// The task is already off its deque, so cancelTask takes its last
							// branch, setting state 3 and pausing any mapped runner.
							cancelTask(t);
							enqueueTask(t);
						} else {
							break;
						}
					}
					limit = virtualRunDeque.size();
					for (i = 0; i < limit; i++) {
						if (runningCount() > newMax) {
							TaskInfo t = (TaskInfo) virtualRunDeque.takeLast();
							cancelTask(t);
							enqueueTask(t);
						} else {
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public final void onTaskEnd(BaseDownloadTask task, boolean notify) {
		Log.d(TAG, "onDTaskOverd " + task.getTask().getShowName() + "  " + task.getTask().getState());
		TaskInfo taskInfo = task.getTask();
		Object removed = unScheduleMap.remove(taskInfo.getUniqueId());
		// Runners of scheduled tasks end here without rescheduling or notifying.
		if (removed != null) {
			return;
		}
		// Completed or failed tasks leave both structures. Otherwise the runMap entry is dropped
		// only if a pause, cancel or limit change already took the task off virtualRunDeque; a
		// runner that stops while still listed keeps its entry.
		if (taskInfo.isCompletedState() || taskInfo.isFailedState()) {
			virtualRunDeque.remove(taskInfo);
			runMap.remove(task.getTaskId());
		} else {
			if (!virtualRunDeque.contains(task.getTask())) {
				runMap.remove(task.getTaskId());
			}
		}
		scheduleNext();
		if (notify) {
			listener.notifyTaskChanged(taskInfo);
		}
	}

	@Override
	public final void onSegmentStart(DownloadThread t) {
		if (executor == null) {
			executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60,
					TimeUnit.SECONDS, new SynchronousQueue());
		}
		executor.execute(t);
	}

	protected final void enqueueTask(TaskInfo task) {
		if (task.isScheduled()) {
			listener.changeTaskState(task, 2);
			BaseDownloadTask runner = createTaskRunner(task);
			unScheduleMap.put(task.getUniqueId(), runner);
			runner.start();
		} else {
			waitDeque.append(task);
			// With room and nothing queued before, promoteWaiting sets state 2 directly. With
			// others queued, it admits the deque's next entry, which need not be this task.
			if (!hasCapacity()) {
				listener.changeTaskState(task, 1);
			} else {
				if (waitDeque.size() > 1) {
					listener.changeTaskState(task, 1);
				}
				promoteWaiting();
			}

		}
	}

	protected final void completeTask(TaskInfo task, int code) {
		// Every branch calls failTask once. Any runner found is paused after it, a runMap entry
		// stays until onTaskEnd, and no scheduleNext runs here.
		if (waitDeque.remove(task) || virtualWaitDeque.remove(task)) {
			listener.failTask(task, code);
		} else {
			if (virtualRunDeque.remove(task)) {
				listener.failTask(task, code);
				BaseDownloadTask runner = (BaseDownloadTask) runMap
						.get(task.getUniqueId());
				if (runner != null) {
					runner.pause();
				}
			} else {
				BaseDownloadTask runner = (BaseDownloadTask) unScheduleMap.remove(task.getUniqueId());
				if (runner != null) {
					listener.failTask(task, code);
					runner.pause();
				} else {
					listener.failTask(task, code);
				}
			}
		}
	}

	protected final void cancelTask(TaskInfo task) {
		// Only the two admitted cases call scheduleNext, as only they count toward capacity; the
		// last branch runs even for a task found nowhere.
		BaseDownloadTask runner = (BaseDownloadTask) unScheduleMap.remove(task.getUniqueId());
		if (runner != null) {
			Log.d(TAG, "remove task from UnScheduleMap " + task.getShowName());
			listener.changeTaskState(task, 3);
			runner.pause();
		} else if (waitDeque.remove(task)) {
			Log.d(TAG, "remove task from WaitDeque " + task.getShowName());
			listener.changeTaskState(task, 3);
		} else if (virtualWaitDeque.remove(task)) {
			Log.d(TAG, "remove task from VirtualWaitDeque " + task.getShowName());
			listener.changeTaskState(task, 3);
			scheduleNext();
		} else {
			virtualRunDeque.remove(task);
			Log.d(TAG, "remove task from VirtualRunDeque " + task.getShowName());
			listener.changeTaskState(task, 3);
			runner = (BaseDownloadTask) runMap.get(task.getUniqueId());
			if (runner != null) {
				runner.pause();
			}
			scheduleNext();
		}
	}

	protected final void cancelTaskWithCode(TaskInfo task, int code) {
		BaseDownloadTask downloadTask = null;
		// Unlike cancelTask, runners get cancel instead of pause, the files are deleted, and
		// scheduleNext always runs.
		if (waitDeque.remove(task) || virtualWaitDeque.remove(task)) {
			Log.d(TAG, "remove task from WaitDeque or VirtualWaitRunDeque " + task.getShowName());
		} else {
			if (virtualRunDeque.remove(task)) {
				Log.d(TAG, "remove task from VirtualRunDeque and RunMap "
						+ task.getShowName());
				downloadTask = (BaseDownloadTask) runMap.get(task.getUniqueId());
				if (downloadTask != null) {
					downloadTask.cancel();
				}
			} else {
				downloadTask = (BaseDownloadTask) unScheduleMap.remove(task.getUniqueId());
				if (downloadTask != null) {
					downloadTask.cancel();
					Log.d(TAG, "remove task from UnScheduleMap " + task.getShowName());
				}
			}
		}
		task.deleteFiles(true);
		listener.cancelTaskWithCode(task, code);
		scheduleNext();
	}

	protected final void deleteTask(TaskInfo task) {
		// Same search order and rescheduling as cancelTask, but reported through pauseTask instead
		// of state 3.
		BaseDownloadTask runner = (BaseDownloadTask) unScheduleMap.remove(task.getUniqueId());
		if (runner != null) {
			Log.d(TAG, "remove task from UnScheduleMap " + task.getShowName());
			listener.pauseTask(task);
			runner.pause();
		} else if (waitDeque.remove(task)) {
			Log.d(TAG, "remove task from WaitDeque " + task.getShowName());
			listener.pauseTask(task);
		} else if (virtualWaitDeque.remove(task)) {
			Log.d(TAG, "remove task from VirtualWaitDeque " + task.getShowName());
			listener.pauseTask(task);
			scheduleNext();
		} else {
			virtualRunDeque.remove(task);
			Log.d(TAG, "remove task from VirtualRunDeque " + task.getShowName());
			listener.pauseTask(task);
			runner = (BaseDownloadTask) runMap
					.get(task.getUniqueId());
			if (runner != null) {
				runner.pause();
			}
			scheduleNext();
		}
	}
}
