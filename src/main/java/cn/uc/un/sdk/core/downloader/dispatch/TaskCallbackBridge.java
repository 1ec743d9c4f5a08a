/*
 * Binder callback object that the service calls with task events, registered through ServiceClient
 * when the service connects. Every method wraps its arguments, with this bridge and so its
 * manager, in a runnable, hands it to AppApplication.runDelay and returns true at once. The return
 * value therefore never reports what the later handling did.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.Bundle;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallbackStub;

import java.util.List;

final class TaskCallbackBridge extends DownloadCallbackStub {
    final TaskInfoManager manager;

    TaskCallbackBridge(TaskInfoManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onMessage(int what, Bundle data) {
        AppApplication.runDelay(new BundleUpdateTask(this, what, data));
        return true;
    }

    @Override
    public final boolean onTaskUpdate(TaskInfo task) {
        AppApplication.runDelay(new TaskInfoUpdateTask(this, task));
        return true;
    }

    @Override
    public final boolean onTaskEvent(TaskInfo task, int event) {
        AppApplication.runDelay(new StateChangeTask(this, event, task));
        return true;
    }

    @Override
    public final boolean onTasksUpdate(List tasks) {
        // The task list goes to SyncTaskListRunnable, which installs or merges the manager's map.
        AppApplication.runDelay(new SyncTaskListRunnable(this, tasks));
        return true;
    }

    @Override
    public final boolean onTasksDeleted(List tasks, int code) {
        AppApplication.runDelay(new BatchDeleteTask(this, tasks, code));
        return true;
    }

    @Override
    public final boolean onTaskListsChanged(List added, List rejected) {
        AppApplication.runDelay(new BatchNotifyTask(this, added, rejected));
        return true;
    }

    @Override
    public final boolean onTaskProgress(TaskInfo task) {
        AppApplication.runDelay(new ProgressUpdateTask(this, task));
        return true;
    }

    @Override
    public final boolean onTaskDeleted(TaskInfo task, int code) {
        AppApplication.runDelay(new TaskDeleteTask(this, task, code));
        return true;
    }

    @Override
    public final boolean onTaskChanged(TaskInfo task) {
        // SyncTaskListRunnable also calls this directly for paused tasks in a merged list.
        AppApplication.runDelay(new TaskUpdateTask(this, task));
        return true;
    }
}
