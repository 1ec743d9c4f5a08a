/*
 * IPC entry point for download clients. Every request is wrapped in a small Runnable that captures
 * its arguments and is passed to DownloadServiceProvider.handleRunnable, which queues it for later
 * execution. The binder methods therefore return before the work happens, and results reach
 * clients only through registered DownloadCallback objects. Callback registration and removal skip
 * the provider queue and are posted directly, so they do not wait for TaskManager to become ready
 * or for queued commands.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;
import cn.uc.un.sdk.core.downloader.ipc.DownloadServiceStub;

import java.util.List;

final class DownloadBinder extends DownloadServiceStub {

	/**
	 * 外部类句柄
	 */
	final DownloadServiceProvider provider;

	/**
	 * @param downloadServiceProvider
	 *            服务提供者
	 */
	DownloadBinder(DownloadServiceProvider downloadServiceProvider) {
		provider = downloadServiceProvider;
	}

	@Override
	public final void requestTaskList() {
		provider.handleRunnable(new ReportTaskListRunnable(this));
	}

	@Override
	public final void setMaxConcurrent(int count) {
		provider.handleRunnable(new SetMaxTaskCountRunnable(this, count));
	}

	@Override
	public final void startTask(long taskId) {
		provider.handleRunnable(new StartTaskRunnable(this, taskId));
	}

	@Override
	public final void setPriority(long taskId, int newPriority) {
		provider.handleRunnable(new SetTaskPriorityRunnable(this, taskId,
				newPriority));
	}

	@Override
	public final void deleteTask(long taskId, int code, boolean deleteFiles) {
		provider.handleRunnable(new DeleteTaskRunnable(this, taskId, code,
				deleteFiles));
	}

	@Override
	public final void setTaskFlag(long taskId, boolean flag) {
		provider.handleRunnable(new SetTaskFlagRunnable(this, taskId, flag));
	}

	@Override
	public final void registerCallback(DownloadCallback c) {
		AppApplication.runDelay(new AddListenerRunnable(this, c));
	}

	@Override
	public final void addTask(TaskInfo task) {
		provider.handleRunnable(new CreateTaskRunnable(this, task));
	}

	@Override
	public final void addTasks(List tasks) {
		// The list reference is captured as is, not copied, and is read only when the queued
		// runnable runs.
		provider.handleRunnable(new CreateTasksRunnable(this, tasks));
	}

	@Override
	public final void deleteTasks(List tasks, int code, boolean deleteFiles) {
		provider.handleRunnable(new DeleteTasksRunnable(this, tasks, code,
				deleteFiles));
	}

	@Override
	public final void mergeTasks(List tasks, List filePaths) {
		provider.handleRunnable(new UpdateTaskListsRunnable(this, tasks,
				filePaths));
	}

	@Override
	public final void setNetworkPolicy(boolean wifiOnly, boolean applyNow,
			boolean save) {
		provider.handleRunnable(new ToggleFlagsRunnable(this, wifiOnly,
				applyNow, save));
	}

	@Override
	public final void stop() {
		provider.handleRunnable(new StopAllRunnable(this));
	}

	@Override
	public final void restartTask(long taskId) {
		provider.handleRunnable(new RestartTaskRunnable(this, taskId));
	}

	@Override
	public final void unregisterCallback(DownloadCallback c) {
		// Like registerCallback, this is posted directly. It does not share a queue with the task
		// commands, so its order relative to those commands is not fixed by this class.
		AppApplication.runDelay(new RemoveListenerRunnable(this, c));
	}

	@Override
	public final void reloadTask(TaskInfo task) {
		provider.handleRunnable(new ReloadTaskRunnable(this, task));
	}

	@Override
	public final void stopTasks(List tasks) {
		provider.handleRunnable(new StopTasksRunnable(this, tasks));
	}

	@Override
	public final void stopTask(long taskId) {
		provider.handleRunnable(new StopTaskRunnable(this, taskId));
	}

}
