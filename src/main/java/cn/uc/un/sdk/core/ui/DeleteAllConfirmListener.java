/*
 * Runs when deletion of the selected tasks is confirmed. It walks the incomplete list and then the
 * complete list, and removes each entry that is at stage 1 and selected (isPaused). For each
 * removed entry it deletes the files and the service task, then drops the id from finishSet and
 * the row-view cache. Whether local files go too follows the dialog checkbox in DeleteDialogView.
 * Edit mode is left once both lists are done.
 */
package cn.uc.un.sdk.core.ui;

import android.content.DialogInterface;

import cn.uc.un.sdk.core.downloader.dispatch.ServiceClient;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    final DeleteAllClickListener parent;

    DeleteAllConfirmListener(DeleteAllClickListener clickListener) {
        parent = clickListener;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TaskInfo taskInfo;
        // Walking from the end keeps the indices still to visit valid after remove(i); a forward
        // walk would skip the entry that shifts into a removed slot.
        for (int i = parent.provider.mDataInComplete.size() - 1; i >= 0; i--) {
            // Only stage 1 entries, the kind getChildView draws as download rows, are considered.
            if (parent.provider.mDataInComplete.get(i) != null && parent.provider.mDataInComplete.get(i).getStage() == 1
                    && parent.provider.mDataInComplete.get(i).isPaused()) {
                taskInfo = parent.provider.mDataInComplete.remove(i).getTaskInfo();
                if (taskInfo != null) {
                    long taskid = taskInfo.getUniqueId();
                    int state = taskInfo.getState();
                    taskInfo.deleteFiles(DeleteDialogView.isDeleteLocalChecked());
                    ServiceClient.getInstance().deleteTask(taskid, DeleteDialogView.isDeleteLocalChecked());
                    // Only ids of state 4 tasks are put into finishSet by TaskProgressListener, so
                    // only those need removing.
                    if (4 == state) {
                        parent.provider.finishSet.remove(taskid);
                    }

                    // The cached row view for this id is dropped, so the adapter no longer holds
                    // it.
                    parent.provider.listViewCache.remove(taskid);
                }
            }
        }

        for (int i = parent.provider.mDataComplete.size() - 1; i >= 0; i--) {
            if (parent.provider.mDataComplete.get(i) != null && parent.provider.mDataComplete.get(i).getStage() == 1
                    && parent.provider.mDataComplete.get(i).isPaused()) {
                taskInfo = parent.provider.mDataComplete.remove(i).getTaskInfo();
                if (taskInfo != null) {
                    long taskid = taskInfo.getUniqueId();
                    int state = taskInfo.getState();
                    taskInfo.deleteFiles(DeleteDialogView.isDeleteLocalChecked());
                    ServiceClient.getInstance().deleteTask(taskid, DeleteDialogView.isDeleteLocalChecked());
                    if (4 == state) {
                        parent.provider.finishSet.remove(taskid);
                    }

                    parent.provider.listViewCache.remove(taskid);
                }

            }
        }

        // Edit mode ends once, after both passes, not once per removed entry.
        parent.provider.finishEdit();
    }

}
