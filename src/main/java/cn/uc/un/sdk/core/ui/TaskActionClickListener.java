/*
 * Handles a task row's action button by branching on the task's state. Each case calls
 * ServiceClient with the task's unique id, except the completed case, which starts an activity
 * from an intent the provider builds for the task.
 */
package cn.uc.un.sdk.core.ui;

import android.content.Intent;
import android.view.View;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.core.downloader.dispatch.ServiceClient;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.queue.TaskEntry;

final class TaskActionClickListener implements View.OnClickListener {
    final DownloadListProvider provider;
    final TaskEntry item;

    TaskActionClickListener(DownloadListProvider provider, TaskEntry entry) {
        this.provider = provider;
        item = entry;

    }

    @Override
    public final void onClick(View v) {
        // The task info is read without a null check, so the entry must carry one.
        TaskInfo taskInfo = item.getTaskInfo();
        long taskid = taskInfo.getUniqueId();
        int state = taskInfo.getState();
        switch (state) {
        case 1://排队中,可暂停
        case 2://下载中,可暂停
            ServiceClient.getInstance().stopTask(taskid);
            break;

        case 3://暂停中,可开始
            ServiceClient.getInstance().startTask(taskid);
            break;

        case 4://完成,可打开
            Intent intent = provider.getIntentFromTaskInfo(item.getTaskInfo());
            if (intent != null)
                AppContext.currentContext.startActivity(intent);
            else
                TaskUtils.isTaskFileAvailable(AppApplication.getApplicationContext(), taskInfo);
            break;

        case 5://错,可重新下载
            ServiceClient.getInstance().restartTask(taskid);
            break;

        // Any other state makes the click do nothing.
        default:
            break;
        }
    }

}
