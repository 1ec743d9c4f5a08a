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
	public final void start() {
		provider.handleRunnable(new ResumeAllRunnable(this));
	}

	@Override
	public final void setMaxConcurrent(int count) {
		provider.handleRunnable(new TaskIdRunnable(this, count));
	}

	@Override
	public final void pauseTask(long taskId) {
		provider.handleRunnable(new StartTaskRunnable(this, taskId));
	}

	@Override
	public final void setPriority(long taskId, int newPriority) {
		provider.handleRunnable(new SetTaskPriorityRunnable(this, taskId,
				newPriority));
	}

	@Override
	public final void updateTask(long taskId, int status, boolean userAction) {
		provider.handleRunnable(new SetTaskSpeedRunnable(this, taskId, status,
				userAction));
	}

	@Override
	public final void setTaskFlag(long taskId, boolean isIcon) {
		provider.handleRunnable(new SetTaskEnabledRunnable(this, taskId, isIcon));
	}

	@Override
	public final void registerCallback(DownloadCallback c) {
		AppApplication.runDelay(new AddListenerRunnable(this, c));
	}

	@Override
	public final void addTask(TaskInfo task) {
		provider.handleRunnable(new PauseTaskRunnable(this, task));
	}

	@Override
	public final void addTasks(List tasks) {
		provider.handleRunnable(new StartTasksRunnable(this, tasks));
	}

	@Override
	public final void updateTasks(List tasks, int status, boolean userAction) {
		provider.handleRunnable(new AddTasksRunnable(this, tasks, status,
				userAction));
	}

	@Override
	public final void mergeTasks(List tasks, List callBackTasks) {
		provider.handleRunnable(new UpdateTaskListsRunnable(this, tasks,
				callBackTasks));
	}

	@Override
	public final void setNetworkPolicy(boolean userAction, boolean useWifi,
			boolean userMode) {
		provider.handleRunnable(new ToggleFlagsRunnable(this, userAction,
				useWifi, userMode));
	}

	@Override
	public final void stop() {
		provider.handleRunnable(new StopAllRunnable(this));
	}

	@Override
	public final void resumeTask(long taskId) {
		provider.handleRunnable(new CancelTaskRunnable(this, taskId));
	}

	@Override
	public final void unregisterCallback(DownloadCallback c) {
		AppApplication.runDelay(new RemoveListenerRunnable(this, c));
	}

	@Override
	public final void cancelTask(TaskInfo rt) {
		provider.handleRunnable(new ResumeTaskRunnable(this, rt));
	}

	@Override
	public final void removeTasks(List tasks) {
		provider.handleRunnable(new CancelTasksRunnable(this, tasks));
	}

	@Override
	public final void removeTask(long taskId) {
		provider.handleRunnable(new DeleteTaskRunnable(this, taskId));
	}

}
