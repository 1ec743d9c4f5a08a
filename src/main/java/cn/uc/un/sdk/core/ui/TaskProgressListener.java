/*
 * Listens to one task and keeps that task's row widgets up to date as the download service reports
 * changes. onTaskChanged restores the row display for the new state. When the task reaches state
 * 4, it is moved once from the incomplete list to the top of the complete list and its id is
 * recorded in finishSet. State 5 shows a failure toast. onTaskProgress rewrites the size and speed
 * text and sets the progress bar.
 */
package cn.uc.un.sdk.core.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.listener.TaskListener;
import cn.uc.un.sdk.core.downloader.queue.TaskEntry;

final class TaskProgressListener implements TaskListener {
    final DownloadListProvider provider;
    final TextView appDescLabel;
    final ProgressBar progressBar;
    final Button actionButton;
    final TextView sizeView;
    final View progressLayout;
    final TaskEntry item;
    final long taskId;

    TaskProgressListener(DownloadListProvider provider, TextView appDescLabel, ProgressBar bar, Button button,
            TextView sizeTextView, View progressLayout, TaskEntry entry, long taskId) {
        this.provider = provider;
        this.appDescLabel = appDescLabel;
        progressBar = bar;
        actionButton = button;
        sizeView = sizeTextView;
        this.progressLayout = progressLayout;
        item = entry;
        this.taskId = taskId;

    }

    @Override
    public final void onTaskChanged(TaskInfo task) {
        try {
            // When no context is current, the whole update is skipped.
            if (AppContext.currentContext != null) {
                provider.restoreDisplayStatusByTaskState(actionButton, sizeView, progressBar, progressLayout, appDescLabel, item);// 还原任务状态

                if (task != null && 4 == task.getState()) {
                    int index = -1;
                    // Entries match by unique id (TaskInfo.equals), and the last match wins.
                    for (TaskEntry node : provider.mDataInComplete) {
                        if (node.getTaskInfo() != null) {
                            if (node.getTaskInfo().equals(task)) {
                                index = provider.mDataInComplete.indexOf(node);
                            }
                        }
                    }

                    // finishSet holds the ids already moved, so a repeated state 4 report for the
                    // same task does not move it twice.
                    if (index != -1 && !provider.finishSet.contains(taskId)) {
                        TaskEntry finishItem = null;
                        if (provider.mDataInComplete.get(index).getTaskInfo() != null) {
                            if (provider.mDataInComplete.get(index).getTaskInfo() != null
                                    && provider.mDataInComplete.get(index).getTaskInfo().getState() == 4) {
                                finishItem = provider.mDataInComplete.remove(index);
                                Log.i(DownloadListProvider.TAG, "=======>>>finishItem.getTaskInfo():" + finishItem.getTaskInfo().getShowName());
                                provider.finishSet.add(finishItem.getTaskInfo().getUniqueId());
                                //把已下载完成的任务加入已完成列表
                                provider.mDataComplete.add(0,finishItem);
                                // Positions shift in both lists, and cached rows hold listeners
                                // bound to their old group and child positions, so every cached
                                // view is dropped before the redraw.
                                provider.listViewCache.clear();
                                provider.adapter.notifyDataSetChanged();
                                TaskUtils.isTaskFileAvailable(AppApplication.getApplicationContext(), task);

                            }
                        }
                    }
                } else if (task != null && 5 == task.getState()) {
                    Toast.makeText(AppContext.currentContext, task.getShowName() + "下载失败，原因：" + TaskUtils.errorMessage(task.getErrCode()), Toast.LENGTH_LONG)
                            .show();
                }
            }
        } catch (Exception e) {
            // Any exception is logged and does not reach the caller.
            Log.e(DownloadListProvider.TAG, "Fail in onTaskChanged", e);
        }
    }

    @Override
    public final void onTaskProgress(TaskInfo task, float ratio) {
        // The text is rewritten only in states 2 and 3; in other states the label is left as it
        // is, while the bar is still set below.
        if (task.getState() == 2) {
            // Sizes are shown in units of 10^6 bytes with two decimals: divide by 10000, round,
            // then divide by 100. Example: 12,340,000 bytes gives 1234, shown as 12.34 M.
            appDescLabel.setText(String.format("%s M/%s M  (%s)",
                    String.valueOf(Math.round(task.getDownloadedSize() / 10000) / 100d),
                    String.valueOf(Math.round(task.getFileSize() / 10000) / 100d), task.getSpeed() + "/S"));
        } else if (task.getState() == 3) {
            // In state 3 the paused label takes the place of the speed.
            appDescLabel.setText(String.format("%s M/%s M  (%s)",
                    String.valueOf(Math.round(task.getDownloadedSize() / 10000) / 100d),
                    String.valueOf(Math.round(task.getFileSize() / 10000) / 100d), "暂停中..."));
        }
        // Casting the ratio to int drops its fraction, so 45.9 is set as 45.
        progressBar.setProgress((int) ratio);
    }
}
